/*
 * Three-valued result naming what a hit landed on: nothing, a widget or an annotation.
 */
package com.calnorio.pen.mupdf

public enum class Hit {
    Nothing,
    Widget,
    Annotation,
}
