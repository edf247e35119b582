/*
 * Shows one recharge product and takes it through payment. The product info is loaded by goodsId,
 * its face values fill a three-column grid, and the user picks a face value and a pay type. A
 * payment URL is then requested and opened in an embedded WebView. When the payment page reports
 * back through the message bus, orderId is stored and a confirmation dialog lets the user query
 * the order. That query either opens the pay result fragment or shows an unpaid dialog that can
 * query again. The view fields are assigned in initView and used by every binding method, and one
 * lazily created LoadingDialog is shared by the payment request, the order query and the WebView
 * load listener.
 */
package mall;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zh.pocket.base.adapter.BaseAdapter;
import com.zh.pocket.base.adapter.listener.OnItemClickListener;
import com.zh.pocket.base.base.BaseFragment;
import com.zh.pocket.base.bus.YaMessageBus;
import com.zh.pocket.base.common.config.LEConfig;
import com.zh.pocket.base.http.Callback;
import com.zh.pocket.base.http.impl.ApiFactory;
import com.zh.pocket.base.http.restful.YaCallback;
import com.zh.pocket.base.http.restful.YaResponse;
import com.zh.pocket.base.utils.DisplayUtil;
import com.zh.pocket.base.utils.SharedPreferencesHelper;
import com.zh.pocket.base.view.CustomToolbar;
import com.zh.pocket.base.view.LoadingDialog;
import com.zh.pocket.mall.R;
import com.zh.pocket.mall.http.request.OrderDetailBO;
import com.zh.pocket.mall.http.response.GoodsInfoVO;
import com.zh.pocket.mall.http.response.OrderDetailVO;
import com.zh.pocket.mall.http.response.PayInfoVO;

public class GoodsDetailFragment extends BaseFragment {

    /**
     * Bundle key written by newInstance and read back in handleBundle.
     */
    public static final String GOODS_ID = "goods_id";

    public static final String GOODS_NAME = "goods_name";

    /*商品标识*/
    public String goodsId;

    /**
     * Starts as an empty string, but handleBundle overwrites it with the bundle value, which is
     * null if the key is absent; initView checks it with isEmpty before using it as the title.
     */
    public String goodsName = "";

    public TextView priceView;
    public ImageView aliPayIcon;
    public ImageView wxPayIcon;
    public TextView accountLabelView;
    public TextView discountPriceView;
    public TextView couponView;
    public TextView rewardView;
    /**
     * The account to recharge; submitPayment trims it and refuses to continue if it is empty.
     */
    public EditText accountInput;

    /**
     * Shows the page at the pay URL returned by loadPayInfo; destroyed in onDestroy.
     */
    public WebView webView;

    public GoodsFaceValueAdapter faceValueAdapter;
    public RecyclerView goodsRecyclerView;
    public GridLayoutManager layoutManager;

    /**
     * Created lazily by whichever of loadGoodsInfo or submitPayment runs first, then reused.
     */
    public MallRepository repository;
    /*当前选择面额标识*/
    public String faceValueId;
    /*当前选择支付类型*/
    public String payType;

    /**
     * Built once on first use; showPayConfirmDialog replaces its callback each time it is shown.
     */
    public PayConfirmDialog payConfirmDialog;
    /**
     * Shown when the order query returns code 4001 or fails; its confirm button runs
     * queryOrderDetail again, so the user can re-check any number of times.
     */
    public PayConfirmDialog unpaidDialog;

    /**
     * Shared by the payment request, the order query and the WebView load listener; always reached
     * through obtainLoadingDialog so it exists before use.
     */
    public LoadingDialog loadingDialog;
    /*订单业务标识*/
    public String orderId;

    /**
     * Builds the face-value grid and routes taps to selectFaceValue.
     */
    private void setupFaceValueList() {
        /*面值列表*/
        goodsRecyclerView = findViewById(R.id.recycler_view);
        layoutManager = new GridLayoutManager(getContext(), 3) {
            @Override
            public boolean canScrollVertically() {
                // Vertical scrolling is off; updateFaceValueListHeight sizes the grid from its row
                // count instead.
                return false;
            }
        };
        faceValueAdapter = new GoodsFaceValueAdapter();
        faceValueAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseAdapter<?, ?> adapter, View view, int position) {
                //更新选中面额信息
                if (faceValueAdapter.getData().size() > position
                        && faceValueAdapter.getData().get(position) != null) {
                    selectFaceValue(position);
                }
            }
        });
        goodsRecyclerView.setLayoutManager(layoutManager);
        goodsRecyclerView.setAdapter(faceValueAdapter);
    }

    /**
     * 按面值行数计算列表高度
     */
    private void updateFaceValueListHeight() {
        // Sets the grid height to fit every row exactly. For example, 7 items over 3 columns gives
        // 7 / 3 = 2 plus 1 for the remainder, so 3 rows and a height of 3 * dp2px(92) + 2 *
        // dp2px(13).
        int spanCount = layoutManager.getSpanCount();
        int itemCount = faceValueAdapter.getItemCount();
        // Ceiling division. With 6 items the remainder is 0, giving 2 rows; with 0 items rowCount
        // is 0 and only the padding is left.
        int rowCount = itemCount / spanCount + (itemCount % spanCount == 0 ? 0 : 1);
        int itemHeight = DisplayUtil.dp2px(92.0F);
        int verticalPadding = DisplayUtil.dp2px(13.0F) * 2;
        // The cast requires the RecyclerView's parent to be a ConstraintLayout; any other parent
        // makes it throw ClassCastException.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) goodsRecyclerView.getLayoutParams();
        layoutParams.height = itemHeight * rowCount + verticalPadding;
        goodsRecyclerView.setLayoutParams(layoutParams);
    }

    private void loadGoodsInfo() {
        // With no product id there is nothing to request, so the labels and grid stay empty.
        if (TextUtils.isEmpty(goodsId)) {
            return;
        }
        if (repository == null) {
            repository = new MallRepository();
        }
        repository.loadGoodsInfo(goodsId, new Callback<GoodsInfoVO>() {
            @Override
            public void onSuccess(GoodsInfoVO data) {
                if (data != null) {
                    bindGoodsInfo(data);
                }
            }

            @Override
            public void onFail(int code, String msg) {
            }
        });
    }

    /**
     * Fills the account label, input hint and face-value list from the response.
     */
    private void bindGoodsInfo(GoodsInfoVO data) {
        accountLabelView.setText(data.getAccount_lable());
        accountInput.setHint(data.getAccount_hint());
        //面额
        faceValueAdapter.addData(data.getFace_values());
        // Selects the first face value 100 ms after the list is filled, if there is one. This sets
        // faceValueId and the price views without a tap.
        HANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (faceValueAdapter.getItem(0) != null) {
                    selectFaceValue(0);
                }
            }
        }, 100);
    }

    /**
     * Marks the item as selected in the adapter and stores its id as faceValueId. It then shows
     * the item's payment price and discount price. An empty coupon price shows "无优惠"; otherwise
     * the price is prefixed with "自动领取优惠券 - ". An empty reward shows "无奖励". The position must be
     * in range, and both callers check this first.
     */
    private void selectFaceValue(int position) {
        faceValueAdapter.selectPosition(position);
        // initData compares faceValueId with the face value in a payment result, so picking
        // another face value after paying stops the confirmation dialog from opening.
        faceValueId = faceValueAdapter.getData().get(position).getId();
        priceView.setText(faceValueAdapter.getData().get(position).getPayment_price());
        discountPriceView.setText(faceValueAdapter.getData().get(position).getDiscount_price());
        String couponPrice = faceValueAdapter.getData().get(position).getCoupon_price();
        String rewardDesc = faceValueAdapter.getData().get(position).getReward_desc();
        couponView.setText(TextUtils.isEmpty(couponPrice) ? "无优惠" : "自动领取优惠券 - " + faceValueAdapter.getData().get(position).getCoupon_price());
        rewardView.setText(TextUtils.isEmpty(rewardDesc) ? "无奖励" : faceValueAdapter.getData().get(position).getReward_desc());
    }

    /**
     * Stores the type and shows wxPayIcon for "weixin" or aliPayIcon for "alipay", hiding the
     * other. Any other value is stored but leaves both icons unchanged.
     */
    private void selectPayType(String payType) {
        this.payType = payType;
        if (TextUtils.equals(payType, "weixin")) {
            wxPayIcon.setVisibility(View.VISIBLE);
            aliPayIcon.setVisibility(View.GONE);
        } else if (TextUtils.equals(this.payType, "alipay")) {
            wxPayIcon.setVisibility(View.GONE);
            aliPayIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Checks account, product id and face value in that order, shows a toast and stops at the
     * first one that is missing. It then shows the loading dialog and requests pay info for
     * goodsId, faceValueId, account and payType. payType is "weixin" unless the user changed it,
     * because initView selects that first.
     */
    private void submitPayment() {
        String account = accountInput.getText().toString().trim();
        //校验输入信息完整性
        if (TextUtils.isEmpty(account)) {
            showToast("请填写账号");
            return;
        }
        if (TextUtils.isEmpty(goodsId)) {
            showToast("商品标识不能为空");
            return;
        }

        if (TextUtils.isEmpty(faceValueId)) {
            showToast("请选择面值");
            return;
        }
        obtainLoadingDialog().show(getChildFragmentManager());
        if (repository == null) {
            repository = new MallRepository();
        }
        repository.loadPayInfo(goodsId, faceValueId, account, payType, new Callback<PayInfoVO>() {
            @Override
            public void onSuccess(PayInfoVO data) {
                //加载支付页
                webView.loadUrl(data.getPay_url());

                obtainLoadingDialog().dismiss();
            }

            // Both outcomes dismiss the loading dialog; a failure shows no message and leaves the
            // WebView as it was.
            @Override
            public void onFail(int code, String msg) {
                obtainLoadingDialog().dismiss();
            }
        });
    }

    /**
     * Needs an orderId from a payment result. The dialog is created once, and each call sets a
     * callback whose confirm button closes it and queries the order.
     */
    private void showPayConfirmDialog() {
        if (TextUtils.isEmpty(orderId)) {
            return;
        }
        if (payConfirmDialog == null) {
            payConfirmDialog = PayConfirmDialog.newInstance("支付确认", "如已完成支付，请点已付款，如未完成支付，请点击取消并重新去付款", "取消", "我已付款");
        }
        payConfirmDialog.setCallback(new PayConfirmDialog.PayConfirmCallback() {
            @Override
            public void onConfirm() {
                //关闭当前弹窗
                payConfirmDialog.dismiss();
                //查询是否支付成功
                queryOrderDetail();
            }
        });
        payConfirmDialog.show(getChildFragmentManager());
    }

    /**
     * Sends the app id, the device id from SharedPreferencesHelper and orderId to getOrderDetail.
     * A successful response opens the pay result fragment. Code 4001 or a request failure shows
     * the unpaid dialog, and any other unsuccessful code only dismisses the loader.
     */
    private void queryOrderDetail() {
        if (TextUtils.isEmpty(orderId)) {
            return;
        }
        obtainLoadingDialog().show(getChildFragmentManager());
        OrderDetailBO requestBO = new OrderDetailBO();
        requestBO.setApp_id(LEConfig.sAppId);
        requestBO.setIdentification_id(SharedPreferencesHelper.getAndroidId());
        requestBO.setOrder_id(orderId);
        ApiFactory.create(MallApi.class).getOrderDetail(requestBO).enqueue(new YaCallback<OrderDetailVO>() {
            @Override
            public void onSuccess(YaResponse<OrderDetailVO> response) {
                if (response.isSuccess()) {
                    //跳转支付结果页
                    showFragment(((View) mRootView.getParent()).getId(), PayFragmentFactory.create(orderId));
                } else if (response.getCode() == 4001) {
                    buildUnpaidDialog();
                }
                obtainLoadingDialog().dismiss();
            }

            @Override
            public void onFailed(Throwable e) {
                buildUnpaidDialog();
                obtainLoadingDialog().dismiss();
            }
        });
    }

    /**
     * Does the same as showPayConfirmDialog for the unpaid case. Re-checking calls
     * queryOrderDetail, which can bring this same dialog back.
     */
    private void buildUnpaidDialog() {
        if (TextUtils.isEmpty(orderId)) {
            return;
        }
        if (unpaidDialog == null) {
            unpaidDialog = PayConfirmDialog.newInstance("未支付成功", "若已付款，可能是银行反应延迟了，请重新检测。", "取消", "重新检测");
        }
        unpaidDialog.setCallback(new PayConfirmDialog.PayConfirmCallback() {
            @Override
            public void onConfirm() {
                //关闭当前弹窗
                unpaidDialog.dismiss();
                //查询是否支付成功
                queryOrderDetail();
            }
        });
        unpaidDialog.show(getChildFragmentManager());
    }

    /**
     * Puts the product id and name in the arguments that handleBundle reads back.
     */
    public static GoodsDetailFragment newInstance(String goodsId, String goodsName) {
        GoodsDetailFragment fragment = new GoodsDetailFragment();
        Bundle args = new Bundle();
        //商品标识
        args.putString(GOODS_ID, goodsId);
        //商品名称
        args.putString(GOODS_NAME, goodsName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.le_mall_fragment_goods_detail;
    }

    /**
     * A missing key leaves goodsId null, so loadGoodsInfo and submitPayment stop early.
     */
    @Override
    public void handleBundle(Bundle bundle) {
        //业务标识
        goodsId = bundle.getString(GOODS_ID);
        //商品名称
        goodsName = bundle.getString(GOODS_NAME);
    }

    /**
     * Both bus observers are tied to this fragment's lifecycle; the product loads after they are
     * registered.
     */
    @Override
    public void initData() {
        //监听支付结果回传
        YaMessageBus.with("mall_pay_result_redirect").observe(this, new Observer<PayResult>() {
            @Override
            public void onChanged(PayResult payResult) {
                // orderId is stored even when the result belongs to another product or face value,
                // so a later showPayConfirmDialog or queryOrderDetail uses it.
                orderId = payResult.getOrderId();
                // TextUtils.equals counts two nulls as equal, so a result with a null face value
                // matches while nothing is selected.
                if (TextUtils.equals(payResult.getGoodsId(), goodsId) && TextUtils.equals(payResult.getFaceValueId(), faceValueId)) {
                    //结果对应当前商品与面额时，弹窗确认支付
                    showPayConfirmDialog();
                }
            }
        });
        YaMessageBus.with("mall_pay_result_processor").observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                // Judging by the toasts, 0 means paid, 1 failed and 2 cancelled; any other value
                // does nothing. Only the paid case opens the confirmation dialog.
                switch (integer) {
                    case 0:
                        String msg = "支付成功";
                        showToast(msg);
                        //弹窗检测
                        showPayConfirmDialog();
                        break;
                    case 1:
                        msg = "支付失败";
                        showToast(msg);
                        break;
                    case 2:
                        msg = "取消支付";
                        showToast(msg);
                        break;

                }
            }
        });

        //加载商品数据
        loadGoodsInfo();
    }

    @Override
    public void initView() {
        priceView = findViewById(R.id.tv_price);
        aliPayIcon = findViewById(R.id.iv_select_ali);
        wxPayIcon = findViewById(R.id.iv_select_wx);
        accountLabelView = findViewById(R.id.tv_account_label);
        discountPriceView = findViewById(R.id.tv_discount_price);
        couponView = findViewById(R.id.tv_coupon);
        rewardView = findViewById(R.id.tv_reward);
        accountInput = findViewById(R.id.et_account);

        //支付页面加载
        webView = findViewById(R.id.web_view);
        // WebPayHelper is a static helper given the activity and this WebView; onDestroy releases
        // it.
        WebPayHelper.initSettings(webView);
        WebPayHelper.bindActivity(getActivity(), webView);
        WebPayHelper.bindWebView(webView);
        // Shows the shared loading dialog while a page loads in the WebView and hides it when
        // loading ends.
        WebPayHelper.setListener(new WebPayHelper.WebPayListener() {
            @Override
            public void onLoadFinished() {
                obtainLoadingDialog().dismiss();
            }

            @Override
            public void onLoadStarted() {
                obtainLoadingDialog().show(getChildFragmentManager());
            }
        });

        CustomToolbar toolbar = findViewById(R.id.toolbar);
        // A null or empty name keeps the toolbar's own title.
        if (!TextUtils.isEmpty(goodsName)) {
            toolbar.setTitleText(goodsName);
        }
        toolbar.setOnClickLeftListener(new CustomToolbar.OnClickLeftListener() {
            @Override
            public void onClick() {
                finishFragment();
            }
        });

        findViewById(R.id.v_wx_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPayType("weixin");
            }
        });
        findViewById(R.id.v_ali_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPayType("alipay");
            }
        });

        findViewById(R.id.v_buy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitPayment();
            }
        });

        // Selecting "weixin" here gives payType and the icons a default before the user taps
        // either pay option.
        selectPayType("weixin");

        //面值列表处理
        setupFaceValueList();
    }

    /**
     * Creates the dialog on first call, so every caller shares one instance.
     */
    private LoadingDialog obtainLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog();
        }
        return loadingDialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The WebView is destroyed, and then the helper drops what bindActivity and bindWebView
        // gave it.
        webView.destroy();
        WebPayHelper.release();
    }

}
