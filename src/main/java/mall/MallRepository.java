/*
 * Wraps MallApi calls for categories, goods lists, goods details and pay info. Each loader builds
 * its request, creates the API through ApiFactory, enqueues the call and forwards the result to
 * the caller's Callback. A failure of the call itself becomes onFail with code 60000 and the
 * exception message, and an unsuccessful response passes on the server code and message. Success
 * hands over the response data. The two paging shortcuts fix the page size at DEFAULT_PAGE_SIZE.
 */
package mall;

import com.zh.pocket.base.common.config.LEConfig;
import com.zh.pocket.base.http.Callback;
import com.zh.pocket.base.http.impl.ApiFactory;
import com.zh.pocket.base.http.restful.YaCallback;
import com.zh.pocket.base.http.restful.YaResponse;
import com.zh.pocket.base.utils.SharedPreferencesHelper;
import com.zh.pocket.mall.http.request.GoodsListBO;
import com.zh.pocket.mall.http.request.PayInfoBO;
import com.zh.pocket.mall.http.request.RecommendGoodsBO;
import com.zh.pocket.mall.http.response.CategoryVO;
import com.zh.pocket.mall.http.response.GoodsInfoVO;
import com.zh.pocket.mall.http.response.GoodsVO;
import com.zh.pocket.mall.http.response.PayInfoVO;

public class MallRepository {
    /**
     * Page size used by loadRecommendGoods and loadGoodsListPage, so asking for page 3 requests 12
     * items on page 3.
     */
    public static final int DEFAULT_PAGE_SIZE = 12;

    /**
     * Delegates with the default size, so loadRecommendGoods(3, cb) becomes
     * loadRecommendGoodsPage(12, 3, cb); in the target method the size comes before the page.
     */
    public void loadRecommendGoods(int pageNum, Callback<GoodsVO> callback) {
        loadRecommendGoodsPage(DEFAULT_PAGE_SIZE, pageNum, callback);
    }

    /**
     * Delegates with the default size, so loadGoodsListPage(7, 2, cb) becomes loadGoodsList(7, 12,
     * 2, cb).
     */
    public void loadGoodsListPage(int categoryId, int pageNum, Callback<GoodsVO> callback) {
        loadGoodsList(categoryId, DEFAULT_PAGE_SIZE, pageNum, callback);
    }

    public void loadGoodsCategories(Callback<CategoryVO> callback) {
        // With a null callback no one can receive the result, so no request is sent at all.
        if (callback == null) {
            return;
        }
        MallApi api = ApiFactory.create(MallApi.class);
        // Only the configured app id is sent, and the response data reaches the callback as
        // returned.
        api.getGoodsCategory(LEConfig.sAppId)
                .enqueue(new YaCallback<CategoryVO>() {
                    @Override
                    public void onFailed(Throwable e) {
                        // Failures reported by the call itself carry no server code, so they are
                        // passed on with the fixed code 60000 and the throwable's message.
                        callback.onFail(60000, e.getMessage());
                    }

                    @Override
                    public void onSuccess(YaResponse<CategoryVO> yaResponse) {
                        // isSuccess decides between passing the data on and passing the server's
                        // own code and message; every loader below uses the same split.
                        if (yaResponse.isSuccess()) {
                            callback.onSuccess(yaResponse.getData());
                        } else {
                            callback.onFail(yaResponse.getCode(), yaResponse.getMessage());
                        }
                    }
                });
    }

    /**
     * goodsId is passed through unchecked alongside the app id, and like the category loader this
     * method returns early on a null callback.
     */
    public void loadGoodsInfo(String goodsId, Callback<GoodsInfoVO> callback) {
        if (callback == null) {
            return;
        }
        MallApi api = ApiFactory.create(MallApi.class);
        api.getGoodsInfo(LEConfig.sAppId, goodsId)
                .enqueue(new YaCallback<GoodsInfoVO>() {
                    @Override
                    public void onFailed(Throwable e) {
                        callback.onFail(60000, e.getMessage());
                    }

                    @Override
                    public void onSuccess(YaResponse<GoodsInfoVO> yaResponse) {
                        if (yaResponse.isSuccess()) {
                            callback.onSuccess(yaResponse.getData());
                        } else {
                            callback.onFail(yaResponse.getCode(), yaResponse.getMessage());
                        }
                    }
                });
    }

    /**
     * Builds the payment request from the goods and face-value ids, the account and the pay way.
     * It adds the app id, the value of SharedPreferencesHelper.getAndroidId() and a literal token
     * string.
     */
    public void loadPayInfo(String goodId, String faceValueId, String account, String payWay, Callback<PayInfoVO> callback) {
        PayInfoBO payInfoBO = new PayInfoBO();
        payInfoBO.setApp_id(LEConfig.sAppId);
        payInfoBO.setIdentification_id(SharedPreferencesHelper.getAndroidId());
        payInfoBO.setGood_id(goodId);
        payInfoBO.setFace_values_id(faceValueId);
        payInfoBO.setPay_way(payWay);
        payInfoBO.setAccount(account);
        payInfoBO.setToken("token");
        MallApi api = ApiFactory.create(MallApi.class);
        api.getPayInfo(payInfoBO)
                .enqueue(new YaCallback<PayInfoVO>() {
                    @Override
                    public void onFailed(Throwable e) {
                        callback.onFail(60000, e.getMessage());
                    }

                    @Override
                    public void onSuccess(YaResponse<PayInfoVO> yaResponse) {
                        if (yaResponse.isSuccess()) {
                            callback.onSuccess(yaResponse.getData());
                        } else {
                            callback.onFail(yaResponse.getCode(), yaResponse.getMessage());
                        }
                    }
                });
    }

    /**
     * Page size and number go into the request as given, with no range check, so page numbering
     * follows whatever the server expects.
     */
    public void loadRecommendGoodsPage(int pageSize, int page, Callback<GoodsVO> callback) {
        if (callback == null) {
            return;
        }
        RecommendGoodsBO recommendGoodsBO = new RecommendGoodsBO();
        recommendGoodsBO.setApp_id(LEConfig.sAppId);
        recommendGoodsBO.setPage_size(pageSize);
        recommendGoodsBO.setPage_num(page);
        MallApi api = ApiFactory.create(MallApi.class);
        api.getRecommendGoods(recommendGoodsBO)
                .enqueue(new YaCallback<GoodsVO>() {
                    @Override
                    public void onFailed(Throwable e) {
                        callback.onFail(60000, e.getMessage());
                    }

                    @Override
                    public void onSuccess(YaResponse<GoodsVO> yaResponse) {
                        if (yaResponse.isSuccess()) {
                            callback.onSuccess(yaResponse.getData());
                        } else {
                            callback.onFail(yaResponse.getCode(), yaResponse.getMessage());
                        }
                    }
                });
    }

    /**
     * Works like the recommend loader plus a category id; all four values go into GoodsListBO
     * unchanged.
     */
    public void loadGoodsList(int categoryId, int pageSize, int page, Callback<GoodsVO> callback) {
        if (callback == null) {
            return;
        }
        GoodsListBO goodsListBO = new GoodsListBO();
        goodsListBO.setApp_id(LEConfig.sAppId);
        goodsListBO.setCategory_id(categoryId);
        goodsListBO.setPage_size(pageSize);
        goodsListBO.setPage_num(page);
        MallApi api = ApiFactory.create(MallApi.class);
        api.getGoodsList(goodsListBO)
                .enqueue(new YaCallback<GoodsVO>() {
                    @Override
                    public void onFailed(Throwable e) {
                        callback.onFail(60000, e.getMessage());
                    }

                    @Override
                    public void onSuccess(YaResponse<GoodsVO> yaResponse) {
                        if (yaResponse.isSuccess()) {
                            callback.onSuccess(yaResponse.getData());
                        } else {
                            callback.onFail(yaResponse.getCode(), yaResponse.getMessage());
                        }
                    }
                });
    }
}
