/*
 * Feeds a RecyclerView with PageBean items, each shown as a 160dp-high image inflated from one
 * item layout. The list is replaced, inserted into or trimmed through methods that call the
 * matching notify method, so the view refreshes. On binding, the holder shows a check mark and
 * background only on the row whose position equals the DATA_POSITION value saved in shared
 * preferences (default 0). A registered click listener gets the holder's current adapter position.
 */
package com.calnorio.pen.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.calnorio.pen.Constant
import com.calnorio.pen.R
import com.calnorio.pen.bean.PageBean
import com.calnorio.pen.utils.ScreenUtil
import com.calnorio.pen.utils.SharedPreferencesUtil

class PaperAdapter(var c: Context) : RecyclerView.Adapter<PaperAdapter.BaseViewHolder>() {
    private var mOnItemClickListener: OnItemClickListener? = null
    private val dataList = ArrayList<PageBean>();

    // Data handling
    fun replaceAll(list: ArrayList<PageBean>?) {
        dataList.clear()
        // A null or empty list leaves the adapter empty, and notifyDataSetChanged redraws every
        // row either way.
        if (list != null && list.isNotEmpty()) {
            dataList.addAll(list)
        }
        notifyDataSetChanged()

    }

    // Add data
    fun addData(position: Int, list: ArrayList<PageBean>?) {
        // The list must be non-null and position must lie within 0..size, or this throws;
        // notifyItemRangeInserted lets only the new rows be added instead of redrawing all.
        dataList.addAll(position, list!!)
        notifyItemRangeInserted(position, list.size)
    }


    // Remove data
    fun removeData(position: Int) {
        dataList.removeAt(position)
        notifyItemRemoved(position)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        var view = LayoutInflater.from(parent.context).inflate(R.layout.item_rv_water_fall, parent, false)
        return PaperViewHolder(view);
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        holder.setData(dataList[position], position);
        if (mOnItemClickListener != null) {
            //Click Event
            holder.itemView.setOnClickListener {
                // adapterPosition is read at click time rather than the bound position, so it
                // stays correct after later inserts or removals.
                mOnItemClickListener!!.onItemClick(holder.itemView, holder.adapterPosition);
            }
        }
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    fun setOnItemClickListener(mOnItemClickListener: OnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener
    }

    open inner class BaseViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {

        /**
         * Base does nothing; subclasses fill their views from the item.
         */
        open fun setData(data: PageBean?, position: Int) {}
    }

    private inner class PaperViewHolder(view: View) : BaseViewHolder(view) {
        private val iv_check: ImageView = view.findViewById<ImageView>(R.id.iv_check)
        private val ivImage: ImageView = view.findViewById<ImageView>(R.id.iv_item_water_fall)

        override fun setData(data: PageBean?, position: Int) {
            if (data != null) {
                ivImage.setImageResource(data.res)
                val layoutParams : RelativeLayout.LayoutParams = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    ScreenUtil.dip2px(160f)
                );

                layoutParams.leftMargin = ScreenUtil.dip2px(10f);
                ivImage.layoutParams = layoutParams;
                // The saved position is read on each bind, so a change to it shows only after the
                // rows are rebound.
                if (SharedPreferencesUtil.getValue(c, Constant.DATA_POSITION, 0) == position) {
                    iv_check.visibility = View.VISIBLE
                    ivImage.setBackground(c.resources.getDrawable(R.drawable.page_bg))
                } else {
                    iv_check.visibility = View.GONE
                    ivImage.setBackground(null)
                }
            }
        }
    }

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int);
    }
}
