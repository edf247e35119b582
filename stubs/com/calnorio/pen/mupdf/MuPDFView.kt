// Stands in for the MuPDF viewer's MuPDFView interface: a view showing one page of a document.
package com.calnorio.pen.mupdf

import android.graphics.PointF

interface MuPDFView {
    fun setPage(page: Int, size: PointF)
    fun getPageNumber(): Int
    fun releaseBitmaps()
}
