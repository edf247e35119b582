/*
 * Holds one saved points value as a string, null by default.
 */
package com.calnorio.pen.bean

data class SavePointBean(var points: String? = null)
