/*
 * Drives the goods detail and payment of the mall through the MallScreens host and its server. The
 * first test picks a face value and a pay way, buys, and follows the WebView to the pay page. A
 * return link for another face value is ignored, and one for the bought face value opens the
 * confirm dialog. Confirming keeps showing the unpaid dialog until the server's mall data marks
 * the order paid; after that, the result page and the order list show it. The second test checks
 * the order of the buy checks, and the third checks the toasts for pay result codes and for a pay
 * app link.
 */
package mall

import android.graphics.Color
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calnorio.pen.TestSupport
import com.zh.pocket.base.bus.YaMessageBus
import com.zh.pocket.mall.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

/** M5-M13 and M14 after payment: the goods detail, buying, the unpaid checks and the pay-result keys. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MallPayTest : MallScreens() {
    /** Opens goods 101 from the home page, once its face values have arrived. */
    private fun openDetail(): GoodsDetailFragment {
        find<RecyclerView>(R.id.rv_goods).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // The wait needs exactly two face values, the two cells that face(d, 0) and face(d, 1)
        // read.
        assertTrue(TestSupport.idleUntil { (top() as? GoodsDetailFragment)?.faceValueAdapter?.itemCount == 2 })
        return top() as GoodsDetailFragment
    }

    /**
     * Takes a face value cell by child index, which matches its position while both cells are on
     * screen.
     */
    private fun face(d: GoodsDetailFragment, i: Int) = d.goodsRecyclerView.getChildAt(i)
    /**
     * Throws unless name, price and original price share one text colour, and returns that colour,
     * so a cell reads as wholly selected or not.
     */
    private fun colour(v: View) = listOf(R.id.tv_name, R.id.tv_price, R.id.tv_original_price).map { v.findViewById<TextView>(it).currentTextColor }.distinct().single()
    /**
     * f1 is the face value bought in these tests; only a return link carrying it brings up the
     * confirm dialog.
     */
    private fun ret(face: String) = srv.origin + "mall/pay_return?order_id=o1&goods_id=101&face_values_id=$face"
    private fun PayConfirmDialog.shown() = isAdded && dialog!!.isShowing
    private fun PayConfirmDialog.label(id: Int) = text(requireView(), id)
    /**
     * Compares the toast count before and after step and frames, so it returns only a toast shown
     * meanwhile, not an older one, and null if there was none.
     */
    private fun toastAfter(step: () -> Unit): String? {
        val n = ShadowToast.shownToastCount()
        step()
        frames()
        return if (ShadowToast.shownToastCount() > n) ShadowToast.getTextOfLatestToast() else null
    }

    @Test
    fun buyingStaysUnpaidUntilTheTestMarksTheOrderPaid() {
        openHome()
        val d = openDetail()
        frames()
        // With an empty account the buy stops at the toast before any pay_info request.
        assertEquals("请填写账号", toastAfter { find<View>(R.id.v_buy).performClick() })
        assertTrue(posts("pay_info").isEmpty())
        d.accountInput.setText("13800000000")
        assertEquals("话费充值01", bar(1).text.toString())
        assertEquals("充值号码", d.accountLabelView.text.toString())
        assertEquals("请输入手机号", d.accountInput.hint.toString())
        assertEquals(listOf("10元", "售价9.80元", "10元"), listOf(R.id.tv_name, R.id.tv_price, R.id.tv_original_price).map { text(face(d, 0), it) })
        val prices = { listOf(d.priceView, d.discountPriceView, d.couponView, d.rewardView).map { it.text.toString() } }
        // Face 0 starts selected: pay and sale price are both 9.80, with no coupon and no reward.
        assertEquals(listOf("9.80", "9.80", "无优惠", "无奖励"), prices())
        TestSupport.saveScreen(act, "mall_goods_detail")

        val (blue, grey) = Color.parseColor("#027AFF") to Color.parseColor("#333333")
        // Tapping face 1 twice leaves it selected rather than toggling it off, with the same
        // prices and colours both times.
        repeat(2) {
            tap(face(d, 1))
            // The pay price is the sale price less the coupon: 48.00 - 0.50 = 47.50.
            assertEquals(listOf("47.50", "48.00", "自动领取优惠券 - 0.50", "赠送10积分"), prices())
            assertEquals(listOf(grey, blue), listOf(0, 1).map { colour(face(d, it)) })
        }
        tap(face(d, 0))
        assertEquals(listOf(blue, grey), listOf(0, 1).map { colour(face(d, it)) })

        // wxPayIcon shows by default and the two icons switch as one choice. Tapping v_wx_pay
        // again makes the order pay with weixin.
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(d.wxPayIcon, d.aliPayIcon).map { it.visibility })
        tap(find(R.id.v_ali_pay))
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(d.wxPayIcon, d.aliPayIcon).map { it.visibility })
        tap(find(R.id.v_wx_pay))

        tap(find(R.id.v_buy))
        val web = shadowOf(d.webView)
        assertTrue(TestSupport.idleUntil { web.lastLoadedUrl != null })
        // Buying sends pay_info and loads the pay page for order o1 into the detail's WebView,
        // after which the loading dialog is gone.
        assertEquals(srv.origin + "mall/pay_page?order_id=o1", web.lastLoadedUrl)
        assertFalse(d.loadingDialog!!.isAdded)
        // Splits the recorded line "POST path body" on spaces and the body on & into a map. A
        // field with no = maps to its own text on both sides.
        val f = posts("pay_info").single().split(' ')[2].split('&').associate { it.substringBefore('=') to it.substringAfter('=') }
        assertEquals(setOf("app_id", "identification_id", "good_id", "face_values_id", "pay_way", "account", "token"), f.keys)
        assertEquals(listOf("101", "f1", "weixin", "13800000000", "token"), listOf("good_id", "face_values_id", "pay_way", "account", "token").map(f::get))

        val client = web.webViewClient
        // The pay page itself stays in the WebView (false), while return links are taken over
        // (true).
        assertFalse(client.shouldOverrideUrlLoading(d.webView, srv.origin + "mall/pay_page?order_id=o1"))
        assertTrue(client.shouldOverrideUrlLoading(d.webView, ret("f2")))
        frames()
        assertNull(d.payConfirmDialog)
        assertTrue(client.shouldOverrideUrlLoading(d.webView, ret("f1")))
        frames()
        val confirm = d.payConfirmDialog!!
        assertTrue(confirm.shown())
        assertEquals("支付确认", confirm.label(R.id.tv_title))
        assertEquals("如已完成支付，请点已付款，如未完成支付，请点击取消并重新去付款", confirm.label(R.id.tv_content))

        // Confirming sends order_detail; while the order is unpaid the unpaid dialog follows.
        tap(confirm.requireView().findViewById(R.id.tv_confirm))
        assertTrue(TestSupport.idleUntil { d.unpaidDialog?.isAdded == true })
        frames()
        val unpaid = d.unpaidDialog!!
        assertEquals(listOf("未支付成功", "重新检测"), listOf(R.id.tv_title, R.id.tv_confirm).map { unpaid.label(it) })
        tap(unpaid.requireView().findViewById(R.id.tv_confirm))
        // Each recheck sends another order_detail. The unpaid dialog stays up and the detail stays
        // on top.
        assertTrue(TestSupport.idleUntil { posts("order_detail").size == 2 && !d.loadingDialog!!.isAdded })
        frames()
        assertTrue(unpaid.shown())
        assertTrue(top() is GoodsDetailFragment)

        // Marks o1 paid in the server's mall data, so the next recheck opens the result page.
        srv.server.mall().markPaid("o1")
        tap(unpaid.requireView().findViewById(R.id.tv_confirm))
        waitFor<PayFragmentFactory.PayResultFragment> { text(it.requireView(), R.id.tv_state).isNotEmpty() }
        TestSupport.saveScreen(act, "mall_pay_result")
        assertEquals(listOf("支付成功", "话费充值01", "¥ 9.80"), listOf(R.id.tv_state, R.id.tv_goods_name, R.id.tv_price).map { text(top()!!.requireView(), it) })

        // Going back twice leads from the result to the detail and then to the home. The order
        // centre then lists 6 orders, the data's 5 plus o1 first.
        tap(bar(0))
        waitFor<GoodsDetailFragment>()
        tap(bar(0))
        waitFor<MallHomeFragment>()
        tap(bar(2))
        val orders = waitFor<OrderListFragment> { it.adapter.itemCount == 6 }
        assertEquals("o1", orders.adapter.data[0].order_id)
        val row = find<RecyclerView>(R.id.recycler_view).getChildAt(0)
        assertEquals(listOf("话费充值01", "10元", "充值成功"), listOf(R.id.tv_goods_name, R.id.tv_name, R.id.tv_state).map { text(row, it) })
    }

    @Test
    fun buyChecksTheAccountThenTheGoodsThenTheFaceValue() {
        val home = openHome()
        // Opens a detail for goods id null and then for 999, and tries to buy each with an empty
        // and a filled account. The four toasts give the order of the checks: account, then goods
        // id, then face value.
        val buys = listOf(null, "999").flatMap { id ->
            home.showFragment(android.R.id.content, GoodsDetailFragment.newInstance(id, "x"))
            val d = waitFor<GoodsDetailFragment> { it.goodsId == id }
            // 300 ms of real time plus frames let the goods_info request for 999 finish before
            // buying.
            Thread.sleep(300)
            frames()
            listOf("", "13800000000").map { d.accountInput.setText(it); toastAfter { find<View>(R.id.v_buy).performClick() } }
        }
        assertEquals(listOf("请填写账号", "商品标识不能为空", "请填写账号", "请选择面值"), buys)
        // Only id 999 fetched goods info; the null id sent none.
        assertEquals(1, posts("goods_info").size)
        assertTrue(posts("pay_info").isEmpty())
    }

    @Test
    fun processorCodesAndPayAppLinksShowTheirToasts() {
        openHome()
        val bus = YaMessageBus.with(PayResultConstants.PAY_RESULT_PROCESSOR)
        // A code posted while no detail is open shows no toast later, as the zero count after
        // openDetail proves.
        bus.post(2)
        shadowOf(Looper.getMainLooper()).idle()
        val d = openDetail()
        frames()
        assertEquals(0, ShadowToast.shownToastCount())

        // Code 1 toasts failure, 2 toasts cancel, 0 toasts success and 7 shows nothing; none opens
        // the confirm dialog without a return link.
        assertEquals(listOf("支付失败", "取消支付", null, "支付成功"), listOf(1, 2, 7, 0).map { toastAfter { bus.post(it) } })
        assertNull(d.payConfirmDialog)
        val client = shadowOf(d.webView).webViewClient
        assertEquals("支付失败", toastAfter { assertTrue(client.shouldOverrideUrlLoading(d.webView, "weixin://pay?x")) })
        assertFalse(d.loadingDialog?.isAdded == true)

        // After a return link, even one for f2 that opens nothing by itself, a success code opens
        // the confirm dialog.
        client.shouldOverrideUrlLoading(d.webView, ret("f2"))
        frames()
        assertNull(d.payConfirmDialog)
        assertEquals("支付成功", toastAfter { bus.post(0) })
        assertTrue(d.payConfirmDialog!!.shown())
    }
}
