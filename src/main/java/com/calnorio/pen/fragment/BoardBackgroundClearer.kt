/*
 * Removes the drawing board's background by passing a null bitmap.
 */
package com.calnorio.pen.fragment

/**
 * This is the same reset the loader applies when the requested page is missing.
 */
internal fun FieldCharacterShapeFragment.clearBoardBackground() {
    drawingBoardView.setBackgroundBitmap(null)
}
