/*
 * Binds a recommended game to a quit-recommend cell, loading its image into iv_img and showing its
 * name. The data and click handling come from whoever creates the adapter.
 */
package game;

import android.widget.ImageView;

import com.zh.pocket.base.adapter.BaseAdapter;
import com.zh.pocket.base.adapter.BaseViewHolder;
import com.zh.pocket.base.imageloader.ImageLoaderHelper;
import com.zh.pocket.game.R;
import com.zh.pocket.game.http.response.RecommendGame;

public class QuitRecommendAdapter extends BaseAdapter<RecommendGame, BaseViewHolder> {


    public QuitRecommendAdapter() {
        super(R.layout.le_game_item_quit_recommend);
    }

    @Override
    public void convert(BaseViewHolder holder, RecommendGame dataBean) {
        ImageLoaderHelper.display(getContext(), (ImageView) holder.getView(R.id.iv_img), dataBean.getImg_url());
        holder.setText(R.id.tv_name, dataBean.getName());

    }


}
