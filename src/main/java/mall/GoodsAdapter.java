/*
 * Binds goods items to the goods row layout: the cover image comes from the image URL, followed by
 * the name, a discount label, and coupon and reward texts that are hidden when their source value
 * is empty.
 */
package mall;

import android.text.TextUtils;
import android.widget.ImageView;

import com.zh.pocket.base.adapter.BaseAdapter;
import com.zh.pocket.base.adapter.BaseViewHolder;
import com.zh.pocket.base.adapter.listener.LoadMoreModule;
import com.zh.pocket.base.imageloader.ImageLoaderHelper;
import com.zh.pocket.mall.R;
import com.zh.pocket.mall.http.response.GoodsVO;

public class GoodsAdapter extends BaseAdapter<GoodsVO.ListBean, BaseViewHolder> implements LoadMoreModule {
    public GoodsAdapter() {
        super(R.layout.le_mall_item_goods);
    }

    /**
     * A discount of exactly 100 yields the fixed label 原价, and any other value is printed followed
     * by 折, so 85 becomes "85折".
     */
    private String formatDiscount(int discount) {
        String name = "原价";
        if (discount != 100) {
            name = discount + "折";
        }
        return name;
    }

    @Override
    public void convert(BaseViewHolder holder, GoodsVO.ListBean item) {
        ImageLoaderHelper.display(getContext(), (ImageView) holder.getView(R.id.iv_cover), item.getImg_url());
        holder.setText(R.id.tv_name, item.getName())
                .setText(R.id.tv_discount, formatDiscount(item.getDiscount()))
                .setText(R.id.tv_coupon, "¥" + item.getCoupon_price() + "优惠券")
                .setText(R.id.tv_reward, item.getReward_desc());
        // Visibility is decided by TextUtils.isEmpty, so a null or empty coupon price or reward
        // description hides its view even though text was set on it above.
        holder.setGone(R.id.tv_coupon, TextUtils.isEmpty(item.getCoupon_price()));
        holder.setGone(R.id.tv_reward, TextUtils.isEmpty(item.getReward_desc()));
        if (!TextUtils.isEmpty(item.getCoupon_price())) {
            holder.setText(R.id.tv_coupon, "¥" + item.getCoupon_price() + "优惠券");
        }
        if (!TextUtils.isEmpty(item.getReward_desc())) {
            holder.setText(R.id.tv_reward, item.getReward_desc());
        }
    }
}
