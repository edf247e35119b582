/*
 * Has no fields or methods; an instance carries only its type.
 */
package com.calnorio.pen.event;

public class UpdateView {
}
