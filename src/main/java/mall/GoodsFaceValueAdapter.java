/*
 * Shows a product's face-value options and keeps track of one selected row. convert fills in the
 * name, the sale price and a struck-through original price. selectPosition restyles rows directly
 * through getViewByPosition, switching background and text colours, and records the choice in
 * selectedPosition.
 */
package mall;

import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import com.zh.pocket.base.adapter.BaseAdapter;
import com.zh.pocket.base.adapter.BaseViewHolder;
import com.zh.pocket.mall.R;
import com.zh.pocket.mall.http.response.GoodsInfoVO;

public class GoodsFaceValueAdapter extends BaseAdapter<GoodsInfoVO.FaceValuesBean, BaseViewHolder> {
    /**
     * Index of the highlighted row, or -1 before any selection; within this class only
     * selectPosition writes it.
     */
    public int selectedPosition = -1;

    public GoodsFaceValueAdapter() {
        super(R.layout.le_mall_item_goods_face_value);
    }


    /**
     * Each of the four views is looked up by position and null-checked, so a position with no
     * bound view is skipped without error. select picks the selected drawable and blue text;
     * otherwise the unselected drawable and dark grey text are used.
     */
    private void updateStyle(int position, boolean select) {
        View v_ll = getViewByPosition(position, R.id.ll);
        TextView v_name = (TextView) getViewByPosition(position, R.id.tv_name);
        TextView v_price = (TextView) getViewByPosition(position, R.id.tv_price);
        TextView v_original_price = (TextView) getViewByPosition(position, R.id.tv_original_price);
        if (v_ll != null) {
            v_ll.setBackgroundResource(select ? R.drawable.le_mall_bg_goods_face_value_select : R.drawable.le_mall_bg_goods_face_value_un_select);
        }
        if (v_name != null) {
            v_name.setTextColor(Color.parseColor(select ? "#027AFF" : "#333333"));
        }
        if (v_price != null) {
            v_price.setTextColor(Color.parseColor(select ? "#027AFF" : "#333333"));
        }
        if (v_original_price != null) {
            v_original_price.setTextColor(Color.parseColor(select ? "#027AFF" : "#333333"));
        }
    }

    /**
     * Choosing the current row again returns early. Otherwise the new row is styled first and the
     * old one reverted, so moving from 2 to 5 highlights 5, resets 2 and stores 5.
     */
    public void selectPosition(int position) {
        if (position == selectedPosition) {
            return;
        }
        updateStyle(position, true);
        if (selectedPosition != -1) {
            updateStyle(selectedPosition, false);
        }
        selectedPosition = position;
    }

    @Override
    public void convert(BaseViewHolder holder, GoodsInfoVO.FaceValuesBean item) {
        holder.setText(R.id.tv_name, item.getName())
                .setText(R.id.tv_price, "售价" + item.getDiscount_price() + "元")
                .setText(R.id.tv_original_price, item.getOriginal_price() + "元");
        TextView tv_original_price = (TextView) holder.getView(R.id.tv_original_price);
        // Strike-through is added to the existing paint flags.
        tv_original_price.getPaint().setFlags(tv_original_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }
}
