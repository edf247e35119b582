/*
 * Plays one web game and tracks it. handleBundle reads the id and the link that newInstance put in
 * the arguments, and initView relies on them when it loads the link, so the arguments must be set
 * before the view is built. initView sends both the toolbar's back and the system back to quit.
 * initData records the play and fills the quit panel's list. The lifecycle methods add up resumed
 * time, which onDestroy sends as whole seconds.
 */
package game;

import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.activity.OnBackPressedCallback;
import androidx.recyclerview.widget.RecyclerView;

import com.zh.pocket.base.adapter.BaseAdapter;
import com.zh.pocket.base.adapter.listener.OnItemClickListener;
import com.zh.pocket.base.base.BaseFragment;
import com.zh.pocket.base.common.config.LEConfig;
import com.zh.pocket.base.http.Callback;
import com.zh.pocket.base.http.impl.ApiFactory;
import com.zh.pocket.base.http.impl.NullType;
import com.zh.pocket.base.http.restful.YaCallback;
import com.zh.pocket.base.http.restful.YaResponse;
import com.zh.pocket.base.view.CustomToolbar;
import com.zh.pocket.game.R;
import com.zh.pocket.game.http.response.RecommendGame;
import com.zh.pocket.game.http.response.RecommendGameBean;

/**
 * Plays one game in a WebView. The first back shows the quit panel with recommended games (once
 * they have loaded); the time spent resumed is reported when the page is destroyed.
 */
public class GamePageFragment extends BaseFragment {
    /**
     * These keys tie newInstance to handleBundle, so both must use the same ones.
     */
    public final static String KEY_GAME_ID = "game_id";
    public final static String KEY_LINK = "link";

    /**
     * Both stay null if the arguments lack them.
     */
    public String gameId;
    public String link;

    public WebView webView;
    public View llQuit;
    public QuitRecommendAdapter quitAdapter;

    /** Time spent resumed, and when the current resumed stretch began. */
    public long playedMillis;
    public long resumedAt;

    public static GamePageFragment newInstance(String gameId, String link) {
        GamePageFragment fragment = new GamePageFragment();
        Bundle args = new Bundle();
        args.putString(KEY_GAME_ID, gameId);
        args.putString(KEY_LINK, link);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.le_game_fragment_game_page;
    }

    @Override
    public void handleBundle(Bundle arguments) {
        gameId = arguments.getString(KEY_GAME_ID);
        link = arguments.getString(KEY_LINK);
    }

    @Override
    public void initView() {
        CustomToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setOnClickLeftListener(new CustomToolbar.OnClickLeftListener() {
            @Override
            public void onClick() {
                quit();
            }
        });
        // The callback is tied to this fragment's lifecycle, so it is active only while the
        // fragment is started, and it goes away with it.
        requireActivity().getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                quit();
            }
        });

        webView = findViewById(R.id.web_view);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Setting a WebViewClient keeps the links the game follows inside this WebView.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(link);

        llQuit = findViewById(R.id.ll_quit);
        RecyclerView rvRecommend = findViewById(R.id.rv_recommend);
        quitAdapter = new QuitRecommendAdapter();
        quitAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseAdapter<?, ?> adapter, View view, int position) {
                RecommendGame item = quitAdapter.getItem(position);
                // Same rule as the home screen: a game opens only with both id and link.
                if (!TextUtils.isEmpty(item.getId()) && !TextUtils.isEmpty(item.getLink())) {
                    // Passes showFragment the id of the container that holds this page's root
                    // view, with a new page for the chosen game.
                    showFragment(((View) mRootView.getParent()).getId(), newInstance(item.getId(), item.getLink()));
                }
            }
        });
        rvRecommend.setAdapter(quitAdapter);

        findViewById(R.id.tv_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel is only hidden, so the next back shows it again.
                llQuit.setVisibility(View.GONE);
            }
        });
        findViewById(R.id.tv_quit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishFragment();
            }
        });
    }

    @Override
    public void initData() {
        // The answer is not used: the server only counts the play.
        ApiFactory.create(GameApi.class).playGame(gameId).enqueue(new YaCallback<NullType>() {
            @Override
            public void onSuccess(YaResponse<NullType> r) {
            }

            @Override
            public void onFailed(Throwable t) {
            }
        });
        new GameRepository().getQuitRecommend(gameId, new Callback<RecommendGameBean>() {
            @Override
            public void onSuccess(RecommendGameBean bean) {
                if (bean != null) {
                    // A null answer leaves the list empty, and back then closes the page at once.
                    quitAdapter.addData(bean.getList());
                }
            }

            @Override
            public void onFail(int code, String msg) {

            }
        });
    }

    /**
     * Shows the quit panel when it is hidden and has games to offer; otherwise closes the page.
     */
    public void quit() {
        // With recommendations loaded, the first back shows the panel, and the second back, with
        // the panel visible, closes the page.
        if (llQuit.getVisibility() != View.VISIBLE && !quitAdapter.getData().isEmpty()) {
            llQuit.setVisibility(View.VISIBLE);
        } else {
            finishFragment();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume starts a new stretch; elapsedRealtime keeps counting through deep sleep.
        resumedAt = SystemClock.elapsedRealtime();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Resuming at 5000 ms and pausing at 65000 ms adds 60000 to the total.
        playedMillis += SystemClock.elapsedRealtime() - resumedAt;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Milliseconds become whole seconds by truncation, so 90500 ms reports 90. The report is
        // sent whatever the play time, and its result is ignored.
        ApiFactory.create(GameApi.class).reportPlayDuration(LEConfig.sAppId, gameId, (int) (playedMillis / 1000)).enqueue(new YaCallback<NullType>() {
            @Override
            public void onSuccess(YaResponse<NullType> r) {
            }

            @Override
            public void onFailed(Throwable t) {
            }
        });
        // The WebView is destroyed only after the report has been queued.
        webView.destroy();
    }
}
