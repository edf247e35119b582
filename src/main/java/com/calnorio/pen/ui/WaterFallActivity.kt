/*
 * Shows the paper backgrounds in a three-column grid and records which one the user picks. The
 * page list is built once from the image ids, each entry unselected. A tap clears every other
 * selection, marks the tapped entry and saves its grid position in SharedPreferences under
 * DATA_POSITION. It then redraws the grid and posts an UpdateView event on EventBus and an
 * "UpdateView" string on LiveDataBus key "key_test". Pull-to-refresh and load-more only close
 * their indicators after one second and never change the list.
 */
package com.calnorio.pen.ui

import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.calnorio.pen.Constant
import com.calnorio.pen.R
import com.calnorio.pen.base.BaseActivity
import com.calnorio.pen.bean.PageBean
import com.calnorio.pen.event.UpdateView
import com.calnorio.pen.livedata.LiveDataBus
import com.calnorio.pen.utils.ScreenUtil
import com.calnorio.pen.utils.SharedPreferencesUtil
import com.calnorio.pen.view.PaperAdapter
import com.calnorio.pen.view.SkinImageView
import com.calnorio.pen.view.SkinTextView
import org.greenrobot.eventbus.EventBus

class WaterFallActivity:BaseActivity(){
    private val imageIds = ArrayList<Int>()
    private val pageBeans:ArrayList<PageBean> = ArrayList()
    /**
     * The order of these four images fixes each page's grid position, and so the value saved on a
     * tap; for example, tapping the bg1 page saves 2.
     */
    private val ids = intArrayOf(R.mipmap.write_bg,R.mipmap.bg,R.mipmap.bg1,R.mipmap.bg2)

    private var adapter:PaperAdapter? = null
    private lateinit var refreshlayout: SmartRefreshLayout

    override fun getLayoutId(): Int = R.layout.activity_water_fall

    override fun onPause() {
        super.onPause()
    }

    override fun initView() {
        findViewById<SkinImageView>(R.id.iv_title_left).visibility = View.VISIBLE
        findViewById<SkinImageView>(R.id.iv_title_left).setOnClickListener{
            finish()
        }
        findViewById<SkinTextView>(R.id.tv_title_left).text = "纸张"
        findViewById<SkinTextView>(R.id.tv_title_left).textSize = 16f
        // Gives the title text a fixed height of 50dp and a left margin of 30dp, both converted to
        // pixels.
        var rlParamsleft = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            ScreenUtil.dip2px(50f)
        )
        rlParamsleft.leftMargin = ScreenUtil.dip2px(30f)
        findViewById<SkinTextView>(R.id.tv_title_left).layoutParams = rlParamsleft

        refreshlayout = findViewById(R.id.refreshlayout)
        findViewById<RecyclerView>(R.id.rv_waterfall).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.rv_waterfall).itemAnimator = null
        // With three columns, the four pages fill one full row of three and put one page on a
        // second row.
        findViewById<RecyclerView>(R.id.rv_waterfall).layoutManager = GridLayoutManager(this, 3)


        findViewById<RecyclerView>(R.id.rv_waterfall).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            private val spanCount = 3

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                val last = IntArray(spanCount)

            }
        })

        // Every page starts unselected, so nothing is highlighted until the user taps.
        for (i in ids.indices) {
            pageBeans.add(PageBean(ids[i],
                false
            ))
        }


        adapter = PaperAdapter(this)
        findViewById<RecyclerView>(R.id.rv_waterfall).adapter = adapter
        adapter!!.replaceAll(pageBeans)
        adapter!!.setOnItemClickListener(object : PaperAdapter.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                // The click position is used to index pageBeans directly, so the adapter's items
                // must stay in the same order as this list.
                val bean = pageBeans[position]


                // Clears every flagged page before marking the tapped one, so exactly one page
                // stays selected even if several were flagged; tapping the page already selected
                // just selects it again.
                val selected = ArrayList<PageBean>()
                for (o in pageBeans){
                    if(o.isSelect){
                        selected.add(o)
                    }
                }

                for (o in selected){
                    o.isSelect = false
                }

                bean.isSelect = true
                // Saves the position rather than the image id, so readers must map it back through
                // the same ids order.
                SharedPreferencesUtil.putValue(this@WaterFallActivity,Constant.DATA_POSITION,position)
                // Redraws the whole grid because the page that was selected before may be anywhere
                // in it.
                adapter!!.notifyDataSetChanged()
                Log.e(TAG, "onItemClick: "+position+"  "+bean.isSelect )
                // Listeners on either channel learn of the change: EventBus subscribers to
                // UpdateView, and LiveData observers of "key_test".
                EventBus.getDefault().post(UpdateView())
                LiveDataBus.get().with("key_test").value = "UpdateView"
            }

        })

        // Reloads nothing; it only closes the refresh indicator after 1000 ms on the thread that
        // created the Handler, here the main thread.
        refreshlayout.setOnRefreshListener { refreshLayout ->
            Handler().postDelayed(Runnable { refreshLayout.finishRefresh() }, 1000)
        }
        refreshlayout.setEnableLoadMore(true)
        // Like refresh, load-more only closes its indicator after 1000 ms and adds no items.
        refreshlayout.setOnLoadMoreListener { refreshLayout ->
            Handler().postDelayed(
                Runnable { refreshLayout.finishLoadMore() },
                1000
            )
        }


    }


    private fun getData(): ArrayList<Int> {
        val list = ArrayList<Int>()
        for (i in 0 .. 5){
            list.add(ids[i])
        }
        return list
    }

}
