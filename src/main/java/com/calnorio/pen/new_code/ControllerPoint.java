/*
 * Mutable holder with public fields; the two-argument constructor leaves width at 0 until set() or
 * a direct assignment.
 */
package com.calnorio.pen.new_code;

/**
 * 点的实体类: position and stroke width of one point of a pen stroke.
 */
public class ControllerPoint {

	public float x;

	public float y;

	public float width;

	public ControllerPoint() {
	}

	public ControllerPoint(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public void set(float x, float y, float width) {
		this.x = x;
		this.y = y;
		this.width = width;
	}
}
