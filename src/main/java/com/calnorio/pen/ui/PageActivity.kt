/*
 * Shows a fixed list of image resources in a three-column vertical staggered grid. initView hands
 * bgs to PageAdapter, which inflates one item layout per entry. Each bound image gets a click
 * callback that receives its resource id.
 */
package com.calnorio.pen.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.calnorio.pen.R
import com.calnorio.pen.base.BaseActivity

class PageActivity : BaseActivity() {
    /**
     * Seven entries, all the same drawable, so the grid shows seven identical tiles.
     */
    private val bgs = intArrayOf(
        R.mipmap.bg, R.mipmap.bg, R.mipmap.bg, R.mipmap.bg, R.mipmap.bg,
        R.mipmap.bg, R.mipmap.bg
    )
    class PageAdapter(
        val items: List<Int>,
        val itemClickListener: (imageRes: Int) -> Unit
    ) : RecyclerView.Adapter<PageAdapter.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_view_list_layout,
                    parent,
                    false
                ), itemClickListener
            )
        }

        override fun getItemCount(): Int {
            return items.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.bind(items[position])
        }

        class ViewHolder(val view: View, val itemClickListener: (imageRes: Int) -> Unit) :
            RecyclerView.ViewHolder(view) {
            /**
             * The listener is reset on each bind, so a recycled holder reports the id it is
             * currently bound to.
             */
            fun bind(imageRes: Int) {
                view.findViewById<ImageView>(R.id.iv_page).setImageResource(imageRes)
                view.setOnClickListener(object :View.OnClickListener{
                    override fun onClick(v: View?) {
                        itemClickListener(imageRes)
                    }

                })
            }
        }
    }
    override fun getLayoutId(): Int {
        return R.layout.activity_page
    }
    override fun initView() {
        val sgl = StaggeredGridLayoutManager(3,StaggeredGridLayoutManager.VERTICAL)
        // The empty lambda means tapping a tile does nothing.
        val adapter = PageAdapter(bgs.asList()){}
        findViewById<RecyclerView>(R.id.rv_page).adapter = adapter
        findViewById<RecyclerView>(R.id.rv_page).layoutManager = sgl
        findViewById<RecyclerView>(R.id.rv_page).itemAnimator = DefaultItemAnimator()
    }
}
