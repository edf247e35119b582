/*
 * Runs the game centre against the TestSupport server and prints what it shows. It hosts
 * HomeFragment in ContainerActivity and waits for the played list. It prints the categories and
 * played games and saves a screenshot, then taps the first category. It prints page one of the
 * GameListFragment that replaces the home and saves a second screenshot. top re-reads the fragment
 * in android.R.id.content on each call, so after the tap it returns the new list rather than the
 * home.
 */
package game

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calnorio.pen.TestSupport
import com.zh.pocket.base.base.ContainerActivity
import com.zh.pocket.game.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The game centre example (run by name): home data, then the first category's list. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h780dp")
class GameExample {
    @Test
    fun run() = TestSupport.Server().use {
        val intent = ContainerActivity.newIntent(RuntimeEnvironment.getApplication(), HomeFragment::class.java)
        val act = Robolectric.buildActivity(ContainerActivity::class.java, intent).setup().get()
        val top = { act.supportFragmentManager.findFragmentById(android.R.id.content) }
        val home = top() as HomeFragment
        // check fails the run if idleUntil gives false, so the prints below only run once the
        // played list has items.
        check(TestSupport.idleUntil { home.playedAdapter.itemCount > 0 })
        println("categories: " + home.categoryAdapter.data.joinToString { "${it.id} ${it.name}" })
        println("played: " + home.playedAdapter.data.joinToString { "${it.id} ${it.name}" })
        println("saved " + TestSupport.saveScreen(act, "game_example_home"))

        act.findViewById<RecyclerView>(R.id.rv_category)!!.getChildAt(0).performClick()
        check(TestSupport.idleUntil { ((top() as? GameListFragment)?.adapter?.itemCount ?: 0) > 0 })
        val list = top() as GameListFragment
        println("list " + act.findViewById<TextView>(R.id.tv_title)!!.text + ", page 1:")
        list.adapter.data.forEach { println("  ${it.id} ${it.name}: ${it.desc}") }
        println("saved " + TestSupport.saveScreen(act, "game_example_list"))
    }
}
