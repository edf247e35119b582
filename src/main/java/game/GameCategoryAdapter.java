/*
 * Binds game categories to grid cells, loading each category's image into the icon view and
 * showing its name. HomeFragment feeds it the home-info category list and handles taps itself.
 */
package game;

import android.widget.ImageView;

import com.zh.pocket.base.adapter.BaseAdapter;
import com.zh.pocket.base.adapter.BaseViewHolder;
import com.zh.pocket.base.imageloader.ImageLoaderHelper;
import com.zh.pocket.game.R;
import com.zh.pocket.game.http.response.GameHomeInfoBean;

public class GameCategoryAdapter extends BaseAdapter<GameHomeInfoBean.CategoriesBean, BaseViewHolder> {

    public GameCategoryAdapter() {
        super(R.layout.le_game_item_category);
    }

    @Override
    public void convert(BaseViewHolder holder, GameHomeInfoBean.CategoriesBean categoriesBean) {
        ImageLoaderHelper.display(getContext(), (ImageView) holder.getView(R.id.iv_icon), categoriesBean.getImg_url());
        holder.setText(R.id.tv_name, categoriesBean.getName());

    }


}
