// Stands in for the MuPDF viewer's MuPDFPageView: an image of one page, rendered by the core into
// a bitmap of the page's size scaled to fit the view.
package com.calnorio.pen.mupdf

import android.content.Context
import android.graphics.Bitmap
import android.graphics.PointF
import android.widget.ImageView

/**
 * A plain ImageView with no link, search-box, text-selection or annotation handling, unlike
 * MuPDF's page view.
 */
class MuPDFPageView(context: Context, private val core: MuPDFCore) : ImageView(context), MuPDFView {
    private var pageNumber = -1
    private var pageSize: PointF? = null
    private var pageBitmap: Bitmap? = null

    init {
        scaleType = ScaleType.FIT_CENTER
    }

    override fun setPage(page: Int, size: PointF) {
        pageNumber = page
        pageSize = size
        render(width, height)
    }

    override fun getPageNumber(): Int = pageNumber

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (w > 0 && h > 0) render(w, h)
    }

    private fun render(w: Int, h: Int) {
        val size = pageSize ?: return
        // Before layout the page is drawn at its own size; after it, scaled to fit the view.
        val scale = if (w > 0 && h > 0) Math.min(w / size.x, h / size.y) else 1f
        val bm = Bitmap.createBitmap(
            Math.max(1, Math.round(size.x * scale)),
            Math.max(1, Math.round(size.y * scale)),
            Bitmap.Config.ARGB_8888
        )
        core.drawPage(bm, pageNumber)
        val old = pageBitmap
        pageBitmap = bm
        setImageBitmap(bm)
        old?.recycle()
    }

    override fun releaseBitmaps() {
        val old = pageBitmap
        pageBitmap = null
        setImageBitmap(null)
        old?.recycle()
    }

    fun getPageBitmap(): Bitmap? = pageBitmap
}
