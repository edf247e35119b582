/*
 * Interface fields are implicitly public, static and final, so these are constants.
 */
package com.calnorio.pen.new_code;

/**
 * Default pen colour and stroke width.
 */
public interface IPenConfig {

	int PEN_COLOUR = 0xFF935FE7;

	float PEN_WIDTH = 60f;
}
