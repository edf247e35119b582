/*
 * Binds a played game to a cell in HomeFragment's horizontal row, loading its icon and showing its
 * name. HomeFragment supplies the data and the click handling.
 */
package game;

import android.widget.ImageView;

import com.zh.pocket.base.adapter.BaseAdapter;
import com.zh.pocket.base.adapter.BaseViewHolder;
import com.zh.pocket.base.imageloader.ImageLoaderHelper;
import com.zh.pocket.game.R;
import com.zh.pocket.game.http.response.GameHomeInfoBean;

public class PlayedGameAdapter extends BaseAdapter<GameHomeInfoBean.PlayGameBean, BaseViewHolder> {


    public PlayedGameAdapter() {
        super(R.layout.le_game_item_game_played);
    }

    @Override
    public void convert(BaseViewHolder holder, GameHomeInfoBean.PlayGameBean playGameBean) {
        ImageLoaderHelper.display(getContext(), (ImageView) holder.getView(R.id.iv_icon), playGameBean.getImg_url());
        holder.setText(R.id.tv_name, playGameBean.getName());

    }


}
