/*
 * Runs the game centre inside ContainerActivity against a local server, whose request log shows
 * which game endpoints were posted. The top fragment in android.R.id.content is the current page.
 * waitFor idles until that fragment has the wanted type and its data has loaded, then lets layout
 * settle. Navigation goes from home to a list or a game page and back. The fixed screen size keeps
 * the number of laid-out cells predictable, since cells sees only attached children.
 */
package game

import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.calnorio.pen.TestSupport
import com.zh.pocket.base.base.ContainerActivity
import com.zh.pocket.base.http.Callback
import com.zh.pocket.game.R
import com.zh.pocket.game.http.response.GameHomeInfoBean
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.time.Duration

/** G1-G12: the game centre in its host, against the replacement server's game endpoints. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h780dp")
class GameCentreTest {
    /**
     * One server per test instance, which close stops after each test.
     */
    private val srv = TestSupport.Server()
    private lateinit var act: ContainerActivity

    @After
    fun close() = srv.close()

    /**
     * Matches the log line by prefix, so "play" also matches "play_duration" lines.
     */
    private fun posts(path: String) = srv.server.requests().filter { it.startsWith("POST /game/$path") }
    private fun top(): Fragment? = act.supportFragmentManager.findFragmentById(android.R.id.content)
    /**
     * Throws if there is no top fragment, if it has no view, or if the id is missing.
     */
    private fun <T : View> find(id: Int): T = top()!!.requireView().findViewById(id)!!
    /**
     * Five 20 ms steps, 100 ms in all, for posted layout and scroll work.
     */
    private fun frames() = repeat(5) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)) }
    private fun name(v: View) = v.findViewById<TextView>(R.id.tv_name)!!.text.toString()
    /**
     * Returns only the children currently attached, not the whole adapter.
     */
    private fun cells(r: RecyclerView) = (0 until r.childCount).map { r.getChildAt(it) }
    private fun cell(r: RecyclerView, n: String) = cells(r).first { name(it) == n }
    private fun row(i: Int) = find<RecyclerView>(R.id.recycler_view).findViewHolderForAdapterPosition(i)!!.itemView
    private fun tap(v: View) = v.performClick().also { frames() }

    /**
     * ready runs only once the top fragment has type F. The frames afterwards let its lists lay
     * out.
     */
    private inline fun <reified F : Fragment> waitFor(crossinline ready: (F) -> Boolean = { true }): F {
        assertTrue(TestSupport.idleUntil { (top() as? F)?.let(ready) == true })
        frames()
        return top() as F
    }

    private fun openHome(): HomeFragment {
        val intent = ContainerActivity.newIntent(RuntimeEnvironment.getApplication(), HomeFragment::class.java)
        act = Robolectric.buildActivity(ContainerActivity::class.java, intent).setup().get()
        // Home counts as loaded once the played list has items.
        return waitFor { it.playedAdapter.itemCount > 0 }
    }

    private fun openGame(cellView: View, id: String): GamePageFragment {
        tap(cellView)
        // Waits for the page of the expected game, with its quit list filled.
        return waitFor { it.gameId == id && it.quitAdapter.itemCount > 0 }
    }

    @Test
    fun homeShowsCategoryGridPlayedGamesAndRows() {
        val home = openHome()
        TestSupport.saveScreen(act, "game_home")
        assertEquals(1, posts("home_info").size)
        val grid = find<RecyclerView>(R.id.rv_category)
        assertEquals(3, (grid.layoutManager as GridLayoutManager).spanCount)
        // Categories in grid order, read from the laid-out cells.
        assertEquals(listOf("休闲", "益智", "棋牌"), cells(grid).map(::name))
        assertEquals(listOf("益智游戏01"), cells(find(R.id.rv_played_game)).map(::name))
        assertEquals(4, home.recommendAdapter.itemCount)
        assertEquals("休闲", name(row(1)))
        val leisure = row(1).findViewById<RecyclerView>(R.id.rv_game)!!
        assertEquals(listOf("休闲游戏01", "休闲游戏02", "休闲游戏03"), cells(leisure).map(::name))
        val players = { v: View -> v.findViewById<TextView>(R.id.tv_player_num)!!.text.toString() }
        assertEquals("2万人玩过", players(cells(leisure)[0]))
        assertEquals("9999人玩过", players(cell(row(2).findViewById(R.id.rv_game)!!, "益智游戏01")))
    }

    @Test
    fun categoryCellOpensItsListAndBackReturnsToTheSameHome() {
        openHome()
        tap(cell(find(R.id.rv_category), "益智"))
        val list = waitFor<GameListFragment> { it.adapter.itemCount > 0 }
        assertEquals("益智", find<TextView>(R.id.tv_title).text.toString())
        assertEquals(3, list.adapter.itemCount)
        assertEquals(3, find<RecyclerView>(R.id.recycler_view).childCount)

        tap(find(R.id.iv_back))
        val home = waitFor<HomeFragment>()
        assertEquals(4, home.recommendAdapter.itemCount)
        assertEquals(listOf("益智游戏01"), cells(find(R.id.rv_played_game)).map(::name))
        // There is still one home_info request, so going back reuses the home's data instead of
        // fetching again.
        assertEquals(1, posts("home_info").size)
        // The back key on the home page is handled and closes the host.
        assertTrue(act.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        assertTrue(act.isFinishing)
    }

    @Test
    fun allOfFirstRowPagesTheLeisureListAndOpensAGame() {
        openHome()
        tap(row(1).findViewById(R.id.tv_all)!!)
        val list = waitFor<GameListFragment> { it.adapter.itemCount > 0 }
        assertEquals("休闲", find<TextView>(R.id.tv_title).text.toString())
        // The first page is category 1, 12 per page, page 1.
        assertEquals(listOf("POST /game/list category_id=1&page_size=12&page_num=1"), posts("list"))
        assertEquals(12, list.adapter.itemCount)

        val rv = find<RecyclerView>(R.id.recycler_view)
        // Requests now go to another address, so the load more triggered by reaching item 11 does
        // not reach srv.
        System.setProperty("pen.server.web", "http://127.0.0.1:9/")
        rv.scrollToPosition(11)
        frames()
        Thread.sleep(300)
        frames()
        System.setProperty("pen.server.web", srv.origin)
        // With no view cache, scrolling away and back rebinds the last item and triggers load more
        // again, this time against srv.
        rv.setItemViewCacheSize(0)
        rv.scrollToPosition(0)
        frames()
        rv.scrollToPosition(11)
        frames()
        // The second page adds 5 items, so 12 + 5 = 17, requested as page_num=2.
        assertTrue(TestSupport.idleUntil { list.adapter.itemCount == 17 })
        assertTrue(posts("list")[1].endsWith("page_num=2"))
        // Reaching item 16 must not request a third page, leaving two list posts in total.
        rv.scrollToPosition(16)
        frames()
        Thread.sleep(300)
        frames()
        assertEquals(2, posts("list").size)

        rv.scrollToPosition(0)
        frames()
        openGame(cell(rv, "休闲游戏05"), "g105")
    }

    @Test
    fun playingTracksThePlayAndQuitPanelClosesThePage() {
        openHome()
        val page = openGame(cells(row(1).findViewById(R.id.rv_game)!!)[0], "g101")
        // The web view loads the game's page under the server origin.
        assertEquals(srv.origin + "game/page/g101", shadowOf(find<WebView>(R.id.web_view)).lastLoadedUrl)
        assertEquals(listOf("POST /game/play game_id=g101"), posts("play"))

        // Back on a game page opens the quit panel instead of leaving the page.
        act.onBackPressed()
        frames()
        assertEquals(View.VISIBLE, find<View>(R.id.ll_quit).visibility)
        // The panel lists g102 to g107.
        assertEquals((2..7).map { "g10$it" }, page.quitAdapter.data.map { it.id })
        TestSupport.saveScreen(act, "game_quit")
        tap(find(R.id.tv_quit))
        waitFor<HomeFragment>()
        assertTrue(TestSupport.idleUntil { posts("play_duration").isNotEmpty() })
        // The duration is posted with an empty app_id and an integer duration.
        assertTrue(posts("play_duration").single().matches(Regex(".* app_id=&game_id=g101&duration=\\d+")))

        var played: List<String>? = null
        // Fetches home info again directly. The played list must now start with g101.
        GameRepository().getHomeInfo(object : Callback<GameHomeInfoBean> {
            override fun onSuccess(data: GameHomeInfoBean) { played = data.play_game.map { it.id } }
            override fun onFail(code: Int, msg: String?) {}
        })
        assertTrue(TestSupport.idleUntil { played != null })
        assertEquals(listOf("g101", "g201"), played)
    }

    @Test
    fun playedGameOpensAndQuitPanelContinuesOrOpensAnotherGame() {
        openHome()
        openGame(cells(find(R.id.rv_played_game))[0], "g201")
        act.onBackPressed()
        frames()
        val panel = find<View>(R.id.ll_quit)
        assertEquals(View.VISIBLE, panel.visibility)
        // Continue hides the panel and stays on the game.
        tap(find(R.id.tv_continue))
        assertEquals(View.GONE, panel.visibility)
        act.onBackPressed()
        frames()
        openGame(cell(find(R.id.rv_recommend), "益智游戏02"), "g202")
    }

    @Test
    fun gameWithoutLinkDoesNothingAndToolbarLeftClosesTheHost() {
        openHome()
        // This cell's game has no link, so no page opens, nothing goes on the back stack and no
        // play is posted.
        tap(cell(row(3).findViewById(R.id.rv_game)!!, "棋牌游戏02"))
        // A real sleep gives background threads time to act before the looper runs.
        Thread.sleep(200)
        frames()
        assertTrue(top() is HomeFragment)
        assertEquals(0, act.supportFragmentManager.backStackEntryCount)
        assertEquals(emptyList<String>(), posts("play"))
        assertFalse(act.isFinishing)
        // Tapping the toolbar's first child closes the host activity.
        tap((find<View>(R.id.toolbar) as android.view.ViewGroup).getChildAt(0))
        assertTrue(act.isFinishing)
    }
}
