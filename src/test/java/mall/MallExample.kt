/*
 * Prints the mall as its screens show it, using a TestSupport server. It hosts MallHomeFragment in
 * ContainerActivity, waits for the categories and the first goods page, and prints them with their
 * discount, coupon and reward fields. Then it saves a screenshot. It taps the goods cell at
 * position 1, waits for the GoodsDetailFragment that replaces the home to list its face values,
 * and prints them with all their prices before saving a second screenshot.
 */
package mall

import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import com.calnorio.pen.TestSupport
import com.zh.pocket.base.base.ContainerActivity
import com.zh.pocket.mall.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.time.Duration

/** The mall example: mvn -B test -Dtest=MallExample -Dsurefire.failIfNoSpecifiedTests=false */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h780dp")
class MallExample {
    @Test
    fun run() = TestSupport.Server().use { srv ->
        println("Mall server: " + srv.origin)
        val act = Robolectric.buildActivity(ContainerActivity::class.java,
            ContainerActivity.newIntent(RuntimeEnvironment.getApplication(), MallHomeFragment::class.java)).setup().get()
        val top = { act.supportFragmentManager.findFragmentById(android.R.id.content) }
        // Runs the main looper for 200 ms of simulated time so layout and queued posts settle
        // before views are read or saved.
        val frames = { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)) }
        val home = top() as MallHomeFragment
        check(TestSupport.idleUntil { home.categoryAdapter.itemCount > 0 && home.goodsAdapter.data.isNotEmpty() })
        frames()
        println("Categories: " + home.categoryAdapter.data.joinToString { "${it.id} ${it.name}" })
        println("Goods, page 1:")
        home.goodsAdapter.data.forEach { println("  ${it.id} ${it.name} discount=${it.discount} coupon=${it.coupon_price} reward=${it.reward_desc}") }
        println("PNG: " + TestSupport.saveScreen(act, "example_mall_home"))

        // !! throws if position 1 was never laid out; frames above gives the list time to lay it
        // out.
        act.findViewById<RecyclerView>(R.id.rv_goods).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // (x ?: 0) > 0: the elvis yields 0 while the top fragment is not yet the detail or has no
        // adapter, so the wait keeps going.
        check(TestSupport.idleUntil { (top() as? GoodsDetailFragment)?.faceValueAdapter?.itemCount ?: 0 > 0 })
        frames()
        val detail = top() as GoodsDetailFragment
        println("Face values of goods ${detail.goodsId} ${detail.goodsName}:")
        detail.faceValueAdapter.data.forEach {
            println("  ${it.id} ${it.name} pay=${it.payment_price} sale=${it.discount_price} original=${it.original_price} coupon=${it.coupon_price} reward=${it.reward_desc}")
        }
        println("PNG: " + TestSupport.saveScreen(act, "example_mall_goods_detail"))
    }
}
