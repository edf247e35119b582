/*
 * create only passes the order id to PayResultFragment.newInstance. The fragment carries that id
 * in its arguments and reads it back in handleBundle. In initData it asks for the order's details
 * with the app id, the device id and the order id, then fills the state, goods name and amount
 * views from the answer. Until an answer fills them, the views keep whatever the layout gave them.
 */
package mall;

import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zh.pocket.base.base.BaseFragment;
import com.zh.pocket.base.common.config.LEConfig;
import com.zh.pocket.base.http.impl.ApiFactory;
import com.zh.pocket.base.http.restful.YaCallback;
import com.zh.pocket.base.http.restful.YaResponse;
import com.zh.pocket.base.utils.SharedPreferencesHelper;
import com.zh.pocket.base.view.CustomToolbar;
import com.zh.pocket.mall.R;
import com.zh.pocket.mall.http.request.OrderDetailBO;
import com.zh.pocket.mall.http.response.OrderDetailVO;

/**
 * Creates the page shown once an order has been checked as paid.
 */
public class PayFragmentFactory {

    public static Fragment create(String orderId) {
        // No check is made on orderId; a null is stored in the arguments as it is.
        return PayResultFragment.newInstance(orderId);
    }

    /**
     * @desc 支付结果: asks for the order again and shows its state, goods name and amount
     */
    public static class PayResultFragment extends BaseFragment {

        /**
         * Shared by newInstance and handleBundle.
         */
        public static final String KEY_ORDER_ID = "order_id";

        /*订单业务标识*/
        public String orderId;

        public static PayResultFragment newInstance(String orderId) {
            PayResultFragment fragment = new PayResultFragment();
            Bundle args = new Bundle();
            args.putString(KEY_ORDER_ID, orderId);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getLayoutRes() {
            return R.layout.le_mall_fragment_pay_result;
        }

        @Override
        public void handleBundle(Bundle bundle) {
            orderId = bundle.getString(KEY_ORDER_ID);
        }

        @Override
        public void initView() {
            CustomToolbar toolbar = findViewById(R.id.toolbar);
            toolbar.setOnClickLeftListener(new CustomToolbar.OnClickLeftListener() {
                @Override
                public void onClick() {
                    finishFragment();
                }
            });
        }

        @Override
        public void initData() {
            OrderDetailBO requestBO = new OrderDetailBO();
            requestBO.setApp_id(LEConfig.sAppId);
            requestBO.setIdentification_id(SharedPreferencesHelper.getAndroidId());
            requestBO.setOrder_id(orderId);
            ApiFactory.create(MallApi.class).getOrderDetail(requestBO).enqueue(new YaCallback<OrderDetailVO>() {
                @Override
                public void onSuccess(YaResponse<OrderDetailVO> response) {
                    // The views are looked up when the answer arrives, not when the request is
                    // made.
                    TextView stateView = findViewById(R.id.tv_state);
                    if (response.isSuccess() && response.getData() != null) {
                        // A successful answer with data shows 支付成功, the goods name, and the paid
                        // amount after "¥ ", so 9.9 shows as "¥ 9.9".
                        stateView.setText("支付成功");
                        ((TextView) findViewById(R.id.tv_goods_name)).setText(response.getData().getGoods_name());
                        ((TextView) findViewById(R.id.tv_price)).setText("¥ " + response.getData().getPay_money());
                    } else if (response.getCode() == 4001) {
                        stateView.setText("未支付");
                    }
                }

                @Override
                public void onFailed(Throwable e) {
                }
            });
        }
    }
}
