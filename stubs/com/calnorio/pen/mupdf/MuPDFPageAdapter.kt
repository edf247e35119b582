// Stands in for the MuPDF viewer's MuPDFPageAdapter: one MuPDFPageView per page of the core.
package com.calnorio.pen.mupdf

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

class MuPDFPageAdapter(private val context: Context, private val core: MuPDFCore) : BaseAdapter() {
    override fun getCount(): Int = core.countPages()

    override fun getItem(position: Int): Any = position

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view = convertView as? MuPDFPageView ?: MuPDFPageView(context, core)
        view.setPage(position, core.getPageSize(position))
        return view
    }
}
