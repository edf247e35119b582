/*
 * ReaderView mapper that casts each view it is given to MuPDFView and releases its bitmaps.
 */
package com.calnorio.pen.mupdf

import android.view.View

class BitmapReleaseMapper : ReaderView.ViewMapper() {
    protected override fun applyToView(view: View) {
        (view as MuPDFView).releaseBitmaps()
    }
}
