/*
 * Base for the mall tests: each test gets a fresh TestSupport server and calls openHome to host
 * MallHomeFragment in ContainerActivity. The helpers read the top fragment in
 * android.R.id.content. The server records requests as lines starting "POST path ", which posts
 * filters by mall path. close takes the host through pause, stop and destroy, then closes the
 * server. host is lateinit, so a test that never calls openHome fails there.
 */
package mall

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.calnorio.pen.TestSupport
import com.zh.pocket.base.base.ContainerActivity
import com.zh.pocket.mall.R
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import java.time.Duration

/** Shared by the mall tests: the replacement server, the host with the mall home, looper steps. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h780dp")
abstract class MallScreens {
    val srv = TestSupport.Server()
    lateinit var host: ActivityController<ContainerActivity>
    val act: ContainerActivity get() = host.get()

    @After
    fun close() {
        host.pause().stop().destroy()
        srv.close()
    }

    fun posts(path: String) = srv.server.requests().filter { it.startsWith("POST /mall/$path ") }
    fun top(): Fragment? = act.supportFragmentManager.findFragmentById(android.R.id.content)
    fun <T : View> find(id: Int): T = top()!!.requireView().findViewById(id)
    fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()
    fun bar(i: Int): TextView = find<ViewGroup>(R.id.toolbar).getChildAt(i) as TextView
    /**
     * Five steps of 20 ms of simulated time, 100 ms in all, so that work posted during one step
     * also runs.
     */
    fun frames() = repeat(5) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)) }
    fun tap(v: View) = v.performClick().also { frames() }

    /**
     * Fails the test unless idleUntil sees a top fragment of type F that meets ready. Reified F
     * makes the as? check work at run time.
     */
    inline fun <reified F : Fragment> waitFor(crossinline ready: (F) -> Boolean = { true }): F {
        assertTrue(TestSupport.idleUntil { (top() as? F)?.let(ready) == true })
        frames()
        return top() as F
    }

    fun openHome(): MallHomeFragment {
        host = Robolectric.buildActivity(ContainerActivity::class.java,
            ContainerActivity.newIntent(RuntimeEnvironment.getApplication(), MallHomeFragment::class.java)).setup()
        return waitFor { it.categoryAdapter.itemCount == 8 && it.goodsAdapter.data.isNotEmpty() }
    }
}
