/*
 * Binds one recommended game inside a category section: its icon, its name and a played-by count.
 * The list given at construction becomes the adapter's data, so RecommendCategoryAdapter's cache
 * decides which list each section shows.
 */
package game;

import android.widget.ImageView;

import com.zh.pocket.base.adapter.BaseAdapter;
import com.zh.pocket.base.adapter.BaseViewHolder;
import com.zh.pocket.base.imageloader.ImageLoaderHelper;
import com.zh.pocket.game.R;
import com.zh.pocket.game.http.response.RecommendGame;

import java.util.List;

public class RecommendGameAdapter extends BaseAdapter<RecommendGame, BaseViewHolder> {


    public RecommendGameAdapter(List<RecommendGame> list) {
        super(R.layout.le_game_item_recommend_game, list);
    }

    @Override
    public void convert(BaseViewHolder holder, RecommendGame dataBean) {
        ImageLoaderHelper.display(getContext(), (ImageView) holder.getView(R.id.iv_icon), dataBean.getImg_url());
        holder.setText(R.id.tv_name, dataBean.getName())
                .setText(R.id.tv_player_num, formatPlayerNum(dataBean.getPlayer_num()) + "人玩过");

    }

    /**
     * Counts of 10000 and up are shown in units of 万 using integer division. For example, 25000
     * gives 2万, while 9999 stays 9999.
     */
    private String formatPlayerNum(int num) {
        if (num >= 10000) {
            return (num / 10000) + "万";
        }

        return String.valueOf(num);
    }

}
