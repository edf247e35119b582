/*
 * Declares the game HTTP endpoints as POST calls whose annotated parameters become named request
 * fields. Each method returns a YaCall that callers enqueue, as GameRepository does for the list,
 * home-info and quit-recommend calls. Calls whose reply carries no useful body return NullType.
 */
package game;

import com.zh.pocket.base.http.impl.NullType;
import com.zh.pocket.base.http.restful.YaCall;
import com.zh.pocket.base.http.restful.annotation.Filed;
import com.zh.pocket.base.http.restful.annotation.POST;
import com.zh.pocket.game.http.response.GameHomeInfoBean;
import com.zh.pocket.game.http.response.GameListBean;
import com.zh.pocket.game.http.response.RecommendGameBean;

public interface GameApi {
    /**
     * Paging is driven by the caller: GameListFragment starts page_num at 1, and page_size comes
     * from GameRepository.
     */
    @POST("game/list")
    YaCall<GameListBean> getGameList(@Filed("category_id") int catId, @Filed("page_size") int pageSize, @Filed("page_num") int pageNum);


    @POST("game/home_info")
    YaCall<GameHomeInfoBean> getHomeInfo();


    @POST("game/play")
    YaCall<NullType> playGame(@Filed("game_id") String gameId);

    @POST("game/quit_recommend")
    YaCall<RecommendGameBean> getQuitRecommend(@Filed("app_id") String app_id,@Filed("game_id") String gameId);

    @POST("game/play_duration")
    YaCall<NullType> reportPlayDuration(@Filed("app_id") String app_id,@Filed("game_id") String gameId,@Filed("duration")int duration);

}
