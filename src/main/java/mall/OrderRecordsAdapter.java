/*
 * Binds order records to the order row layout. The order time is split into a month-day label and
 * a year label, and the recharge state is mapped to a display text and colour. The goods name,
 * description and pay money are shown as received. formatAmount is a static helper for amounts
 * held in hundredths.
 */
package mall;

import android.graphics.Color;
import android.text.TextUtils;

import com.zh.pocket.base.adapter.BaseAdapter;
import com.zh.pocket.base.adapter.BaseViewHolder;
import com.zh.pocket.base.adapter.listener.LoadMoreModule;
import com.zh.pocket.mall.R;
import com.zh.pocket.mall.http.response.OrderRecordsVO;

import java.text.DecimalFormat;

public class OrderRecordsAdapter extends BaseAdapter<OrderRecordsVO.ListBean, BaseViewHolder> implements LoadMoreModule {
    // 充值状态
    public static final String STATE_COMPLETE = "complete"; // 充值成功
    public static final String STATE_FAILURE = "failure"; // 充值失败
    public static final String STATE_REFUND = "refund"; // 已退款
    public static final String STATE_REFUND_FAILURE = "refund_failure"; // 退款失败
    public static final String STATE_PROCESSING = "processing";  //充值中

    public OrderRecordsAdapter() {
        super(R.layout.le_mall_item_order_records);
    }

    /**
     * Divides by 100.0 and keeps two decimals, so 1234 gives "12.34" and 5 gives "0.05".
     */
    public static String formatAmount(int amount) {
        return new DecimalFormat("0.00").format(amount / 100.0);
    }

    /**
     * Expects a time shaped like "yyyy-MM-dd HH:mm:ss" and returns "MM-dd". Empty input, a missing
     * space, more than one space, or a date part without exactly three dash-separated fields all
     * yield an empty string.
     */
    private String extractMonthDay(String orderTime) {
        String monthDay = "";
        if (TextUtils.isEmpty(orderTime)) {
            return monthDay;
        }
        if (!orderTime.contains(" ")) {
            return monthDay;
        }
        String[] strings = orderTime.split(" ");
        if (strings.length != 2) {
            return monthDay;
        }
        if (!strings[0].contains("-")) {
            return monthDay;
        }
        String[] monthDayStrings = strings[0].split("-");
        if (monthDayStrings.length != 3) {
            return monthDay;
        }
        return monthDayStrings[1] + "-" + monthDayStrings[2];
    }

    private int getStateColor(String state) {
        int color;
        // Completed orders are green, failed and refund-failed ones red, and every other state,
        // refund and processing included, dark grey.
        switch (state) {
            case STATE_COMPLETE:
                color = Color.parseColor("#00bf30");
                break;
            case STATE_FAILURE:
            case STATE_REFUND_FAILURE:
                color = Color.parseColor("#ff0000");
                break;
            default:
                color = Color.parseColor("#333333");
                break;
        }
        return color;
    }

    private String getStateText(String state) {
        String text;
        // Any state not listed, processing included, shows the in-progress label 充值中.
        switch (state) {
            case STATE_COMPLETE:
                text = "充值成功";
                break;
            case STATE_FAILURE:
                text = "失败";
                break;
            case STATE_REFUND:
                text = "已退款";
                break;
            case STATE_REFUND_FAILURE:
                text = "退款失败";
                break;
            case STATE_PROCESSING:
            default:
                text = "充值中";
                break;
        }
        return text;
    }

    /**
     * Runs the same checks as extractMonthDay and returns the first dash field, so any malformed
     * time yields an empty string.
     */
    private String extractYear(String orderTime) {
        String year = "";
        if (TextUtils.isEmpty(orderTime)) {
            return year;
        }
        if (!orderTime.contains(" ")) {
            return year;
        }
        String[] strings = orderTime.split(" ");
        if (strings.length != 2) {
            return year;
        }
        if (!strings[0].contains("-")) {
            return year;
        }
        String[] dateFields = strings[0].split("-");
        if (dateFields.length != 3) {
            return year;
        }
        return dateFields[0];
    }

    @Override
    public void convert(BaseViewHolder holder, OrderRecordsVO.ListBean item) {
        // The year label always gets 年 appended, so a malformed time shows that character alone.
        // Pay money is shown after "¥ " as received, not through formatAmount.
        holder.setText(R.id.tv_month_day, extractMonthDay(item.getOrder_time()))
                .setText(R.id.tv_year, extractYear(item.getOrder_time()) + "年")
                .setText(R.id.tv_goods_name, item.getGoods_name())
                .setText(R.id.tv_name, item.getDesc())
                .setText(R.id.tv_price, "¥ " + item.getPay_money())
                .setText(R.id.tv_state, getStateText(item.getRecharge_state()))
                .setTextColor(R.id.tv_state, getStateColor(item.getRecharge_state()));
    }
}
