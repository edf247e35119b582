/*
 * Binds each category item to the category row layout, loading its image URL into the icon view
 * through ImageLoaderHelper and writing its name into the name text.
 */
package mall;

import android.widget.ImageView;

import com.zh.pocket.base.adapter.BaseAdapter;
import com.zh.pocket.base.adapter.BaseViewHolder;
import com.zh.pocket.base.imageloader.ImageLoaderHelper;
import com.zh.pocket.mall.R;
import com.zh.pocket.mall.http.response.CategoryVO;

public class CategoryAdapter extends BaseAdapter<CategoryVO.ListBean, BaseViewHolder> {
    public CategoryAdapter() {
        super(R.layout.le_mall_item_category);
    }

    @Override
    public void convert(BaseViewHolder holder, CategoryVO.ListBean item) {
        ImageLoaderHelper.display(getContext(), (ImageView) holder.getView(R.id.iv_icon), item.getImg_url());
        holder.setText(R.id.tv_name, item.getName());
    }
}
