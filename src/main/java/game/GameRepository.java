/*
 * Wraps the GameApi calls, turning each asynchronous YaResponse into a plain Callback. Each
 * request builds its API through ApiFactory and enqueues it. Network failures reach onFail with
 * code 60000 and the throwable's message. Replies marked unsuccessful reach onFail with the
 * server's own code and message. Only successful replies hand their data to onSuccess. The class
 * keeps no state, so fragments create instances as needed.
 */
package game;

import com.zh.pocket.base.http.Callback;
import com.zh.pocket.base.http.impl.ApiFactory;
import com.zh.pocket.base.http.restful.YaCallback;
import com.zh.pocket.base.http.restful.YaResponse;
import com.zh.pocket.game.http.response.GameHomeInfoBean;
import com.zh.pocket.game.http.response.GameListBean;
import com.zh.pocket.game.http.response.RecommendGameBean;

public class GameRepository {

    /**
     * GameListFragment compares each page's length with this value to decide whether another page
     * may exist.
     */
    public static final int DEFAULT_PAGE_SIZE = 12;

    /**
     * Fixes the page size at DEFAULT_PAGE_SIZE, so the fragment's short-page check matches the
     * size that was requested.
     */
    public void getGameListWithDefaultSize(int catId, int pageNum, final Callback<GameListBean> callback) {
        getGameList(catId, DEFAULT_PAGE_SIZE, pageNum, callback);
    }


    public void getGameList(int catId, int pageSize, int pageNum, final Callback<GameListBean> callback) {
        if (pageNum < 1 && callback == null) {
            throw new IllegalArgumentException("非法参数，pageNum 必须大于0，callback不能为空");

        }
        ApiFactory.create(GameApi.class).getGameList(catId, pageSize, pageNum).enqueue(new YaCallback<GameListBean>() {
            @Override
            public void onFailed(Throwable throwable) {
                callback.onFail(60000, throwable.getMessage());
            }

            @Override
            public void onSuccess(YaResponse<GameListBean> response) {
                if (response.isSuccess()) {
                    callback.onSuccess(response.getData());
                } else {
                    callback.onFail(response.getCode(), response.getMessage());
                }
            }
        });
    }

    public void getHomeInfo(final Callback<GameHomeInfoBean> callback) {
        // With a null callback, nothing is requested at all.
        if (callback == null) {
            return;
        }
        ApiFactory.create(GameApi.class).getHomeInfo().enqueue(new YaCallback<GameHomeInfoBean>() {
            @Override
            public void onFailed(Throwable throwable) {
                callback.onFail(60000, throwable.getMessage());
            }

            @Override
            public void onSuccess(YaResponse<GameHomeInfoBean> response) {
                if (response.isSuccess()) {
                    callback.onSuccess(response.getData());
                } else {
                    callback.onFail(response.getCode(), response.getMessage());
                }
            }
        });
    }

    /**
     * Fetches the quit-recommend list for the given game. Like getHomeInfo, it skips the request
     * when the callback is null.
     */
    public void getQuitRecommend(String gameId,final Callback<RecommendGameBean> callback){
        if (callback == null) {
            return;
        }
        ApiFactory.create(GameApi.class).getQuitRecommend("",gameId).enqueue(new YaCallback<RecommendGameBean>() {
            @Override
            public void onFailed(Throwable throwable) {
                callback.onFail(60000, throwable.getMessage());
            }

            @Override
            public void onSuccess(YaResponse<RecommendGameBean> response) {
                if (response.isSuccess()) {
                    callback.onSuccess(response.getData());
                } else {
                    callback.onFail(response.getCode(), response.getMessage());
                }
            }
        });
    }

}
