/*
 * Browses the mall through the MallScreens host and its server, checking both the screens and the
 * requests the server recorded. The home test checks the category grid and the recommendations,
 * scrolls to load page two, and shows that a further scroll sends nothing once a short page has
 * come back. The category test does the same with pages of 12, then shows category id 0 and checks
 * it sends no request. The order test checks rows and state colours, goes back home and lets the
 * back key finish the activity. The last test edits a copy of the server data so that paging fails
 * once and then retries.
 */
package mall

import android.graphics.Color
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.calnorio.pen.TestSupport
import com.zh.pocket.mall.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** M1-M4, M14-M15 and category 0: browsing the mall, paging, the order centre and going back. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MallBrowseTest : MallScreens() {
    /**
     * Throws through !! if the position has no view holder, so callers only ask for positions that
     * are laid out.
     */
    private fun cell(rv: RecyclerView, pos: Int) = rv.findViewHolderForAdapterPosition(pos)!!.itemView
    /**
     * Jumps to the last item and runs the looper so the scroll's layout and any page load it
     * starts get to run.
     */
    private fun scrollToEnd(rv: RecyclerView) = rv.scrollToPosition(rv.adapter!!.itemCount - 1).also { frames() }
    /**
     * Scrolls to the end again after 300 ms of real time and runs frames once more; the tests use
     * this to show whether reaching the end again sends a request.
     */
    private fun scrollAgain(rv: RecyclerView) = scrollToEnd(rv).also { Thread.sleep(300); frames() }

    @Test
    fun homeShowsCategoriesAndRecommendationsThatPageToTheirEnd() {
        val home = openHome()
        TestSupport.saveScreen(act, "mall_home")
        // Both request bodies carry an empty app_id, and the home asks for page 1 with 10 goods.
        assertEquals(listOf("POST /mall/goods_category app_id="), posts("goods_category"))
        assertEquals(listOf("POST /mall/recommend_goods_list app_id=&page_num=1&page_size=10"), posts("recommend_goods_list"))
        val grid = home.headerView.findViewById<RecyclerView>(R.id.rv_category)
        assertEquals(4, (grid.layoutManager as GridLayoutManager).spanCount)
        val cats = (0 until grid.childCount).map { grid.getChildAt(it) }
        assertEquals(listOf("话费", "流量", "视频会员", "音乐会员", "游戏点卡", "加油卡", "外卖券", "读书会员"), cats.map { text(it, R.id.tv_name) })
        // Grouping the eight cells by their top edge gives two rows of four, which matches the
        // span count.
        assertEquals(listOf(4, 4), cats.groupBy { it.top }.values.map { it.size })

        val rv = find<RecyclerView>(R.id.rv_goods)
        assertEquals(10, home.goodsAdapter.data.size)
        assertEquals(rv.width, home.headerView.width)
        val (c101, c102) = cell(rv, 1) to cell(rv, 2)
        // The cells at positions 1 and 2 start below the header and share one top edge, so the
        // goods are laid out two to a row.
        assertTrue(c101.top >= home.headerView.bottom && c102.top == c101.top)
        // Gives the texts of only the visible discount, coupon and reward labels of a cell, in
        // that order, so hidden labels drop out.
        val shown = { v: View -> listOf(R.id.tv_discount, R.id.tv_coupon, R.id.tv_reward).filter { v.findViewById<View>(it).visibility == View.VISIBLE }.map { text(v, it) } }
        assertEquals(listOf("98折"), shown(c101))
        assertEquals(listOf("原价", "¥2优惠券", "送积分"), shown(c102))

        assertEquals(1, posts("recommend_goods_list").size)
        scrollToEnd(rv)
        // Page 2 brings 3 more goods (10 + 3 = 13). That is fewer than page_size, which is why the
        // next scroll must send no third request.
        assertTrue(TestSupport.idleUntil { home.goodsAdapter.data.size == 13 })
        assertTrue(posts("recommend_goods_list")[1].endsWith("page_num=2&page_size=10"))
        scrollAgain(rv)
        assertEquals(2, posts("recommend_goods_list").size)
    }

    @Test
    fun categoryListPagesAndCategoryZeroSendsNothing() {
        val home = openHome()
        tap(home.headerView.findViewById<RecyclerView>(R.id.rv_category).getChildAt(0))
        val list = waitFor<GoodsListFragment> { it.goodsAdapter.itemCount > 0 }
        assertEquals("话费", bar(1).text.toString())
        // Category 1 pages by 12, unlike the home's 10.
        assertEquals(listOf("POST /mall/goods_list app_id=&category_id=1&page_num=1&page_size=12"), posts("goods_list"))
        assertEquals(12, list.goodsAdapter.itemCount)
        val rv = find<RecyclerView>(R.id.rv_goods)
        scrollToEnd(rv)
        // Page 2 adds 2 goods: 12 + 2 = 14.
        assertTrue(TestSupport.idleUntil { list.goodsAdapter.itemCount == 14 })
        assertTrue(posts("goods_list")[1].endsWith("category_id=1&page_num=2&page_size=12"))
        scrollAgain(rv)
        assertEquals(2, posts("goods_list").size)
        TestSupport.saveScreen(act, "mall_goods_list")

        // Shows a category id 0 list in the same container, replacing the list. Its title is the
        // given name and the goods_list count must stay at 2.
        list.showFragment((list.requireView().parent as View).id, GoodsListFragment.newInstance(0, "x"))
        waitFor<GoodsListFragment> { it.categoryId == 0 }
        // 300 ms of real time plus frames give any load that the new list might start the time to
        // reach the server before the count is checked.
        Thread.sleep(300)
        frames()
        assertEquals("x", bar(1).text.toString())
        assertEquals(2, posts("goods_list").size)
        // bar(0) leads back: the category 1 list returns and shows its title again.
        tap(bar(0))
        assertEquals("话费", bar(1).text.toString())
    }

    @Test
    fun orderCentreShowsRecordsNewestFirstAndBackFinishesTheHost() {
        openHome()
        // On the home, the toolbar's third child is the orders item that opens the order centre.
        assertEquals("订单", bar(2).text.toString())
        tap(bar(2))
        val orders = waitFor<OrderListFragment> { it.adapter.itemCount > 0 }
        TestSupport.saveScreen(act, "mall_orders")
        assertEquals("订单中心", bar(1).text.toString())
        // single() also proves the order centre asked only once, for page 1 of 12.
        assertTrue(posts("order_records").single().endsWith("page_num=1&page_size=12"))
        assertEquals(5, orders.adapter.itemCount)
        val rv = find<RecyclerView>(R.id.recycler_view)
        val ids = listOf(R.id.tv_month_day, R.id.tv_year, R.id.tv_goods_name, R.id.tv_name, R.id.tv_price, R.id.tv_state)
        assertEquals(listOf("03-05", "2024年", "话费充值01", "10元", "¥ 9.80", "充值成功"), ids.map { text(cell(rv, 0), it) })
        // Pairs each row's state text with its colour. Success is green, both failures are red,
        // and refunded and in progress are grey, in the server's order.
        val states = (0 until 5).map { cell(rv, it).findViewById<TextView>(R.id.tv_state).let { s -> s.text.toString() to s.currentTextColor } }
        val (green, red, grey) = listOf("#00bf30", "#ff0000", "#333333").map(Color::parseColor)
        assertEquals(listOf("充值成功" to green, "失败" to red, "已退款" to grey, "退款失败" to red, "充值中" to grey), states)

        tap(bar(0))
        val home = waitFor<MallHomeFragment>()
        assertEquals(10, home.goodsAdapter.data.size)
        // The back key on the home view is consumed and finishes the host activity.
        assertTrue(home.requireView().dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        assertTrue(act.isFinishing)
    }

    @Test
    fun fullPageKeepsPagingFailedPageIsRetriedAndGoodsWithoutFaceValuesOpen() {
        // Copies stubs/data under target so the edits below never touch the shared data. In the
        // copy every goods is recommended and the first goods has an empty face value list.
        val data = File("target/mall-all-recommended").also { File("stubs/data").copyRecursively(it, true) }
        val file = File(data, "pocket-mall.json")
        val mall = JSON.parseObject(file.readText())
        mall.getJSONArray("goods").forEach { (it as JSONObject)["recommend"] = true }
        mall.getJSONArray("goods").getJSONObject(0)["face_values"] = JSONArray()
        file.writeText(mall.toJSONString())
        TestSupport.Server(data).use { all ->
            val home = openHome()
            val rv = find<RecyclerView>(R.id.rv_goods)
            scrollToEnd(rv)
            assertTrue(TestSupport.idleUntil { home.goodsAdapter.data.size == 20 })
            // Points the web origin at port 9 on the local host so that the page 3 request made by
            // this scroll fails. Restoring all.origin lets a later scroll ask for page 3 again.
            System.setProperty("pen.server.web", "http://127.0.0.1:9/")
            scrollAgain(rv)
            System.setProperty("pen.server.web", all.origin)
            // With no cached item views, going to the top and back to the end binds the tail
            // again. Page 3 then arrives and brings the 21st goods (10 + 10 + 1).
            rv.setItemViewCacheSize(0)
            rv.scrollToPosition(0).also { frames() }
            scrollToEnd(rv)
            assertTrue(TestSupport.idleUntil { home.goodsAdapter.data.size == 21 })
            assertTrue(all.server.requests().last { "recommend" in it }.endsWith("page_num=3&page_size=10"))

            rv.scrollToPosition(0).also { frames() }
            // The detail opens and fills its account label even though no face value is chosen, so
            // faceValueId stays null.
            tap(cell(rv, 1))
            val d = waitFor<GoodsDetailFragment> { it.accountLabelView.text.isNotEmpty() }
            frames()
            assertEquals(null, d.faceValueId)
        }
    }
}
