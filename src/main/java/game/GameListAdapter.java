/*
 * Binds one game per row, showing its name, description and icon image. Implementing
 * LoadMoreModule gives it the load-more hooks that GameListFragment uses to fetch further pages
 * and to mark each page as complete, failed or final.
 */
package game;

import android.widget.ImageView;

import com.zh.pocket.base.adapter.BaseAdapter;
import com.zh.pocket.base.adapter.BaseViewHolder;
import com.zh.pocket.base.adapter.listener.LoadMoreModule;
import com.zh.pocket.base.imageloader.ImageLoaderHelper;
import com.zh.pocket.game.R;
import com.zh.pocket.game.http.response.GameListBean;

public class GameListAdapter extends BaseAdapter<GameListBean.ListBean, BaseViewHolder> implements LoadMoreModule {


    public GameListAdapter() {
        super(R.layout.le_game_item_game);
    }

    @Override
    public void convert(BaseViewHolder holder, GameListBean.ListBean dataBean) {
        holder.setText(R.id.tv_name,dataBean.getName())
                .setText(R.id.tv_desc,dataBean.getDesc());
        ImageLoaderHelper.display(getContext(), (ImageView) holder.getView(R.id.iv_icon), dataBean.getImg_url());

    }


}
