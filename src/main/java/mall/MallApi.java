/*
 * Declares the mall's POST endpoints for the base REST layer, each returning a YaCall of its
 * response type: categories, recommended and paged goods, goods details, pay info, order records
 * and order detail.
 */
package mall;

import com.zh.pocket.base.http.restful.YaCall;
import com.zh.pocket.base.http.restful.annotation.Body;
import com.zh.pocket.base.http.restful.annotation.Filed;
import com.zh.pocket.base.http.restful.annotation.POST;
import com.zh.pocket.mall.http.request.GoodsListBO;
import com.zh.pocket.mall.http.request.OrderDetailBO;
import com.zh.pocket.mall.http.request.OrderRecordsBO;
import com.zh.pocket.mall.http.request.PayInfoBO;
import com.zh.pocket.mall.http.request.RecommendGoodsBO;
import com.zh.pocket.mall.http.response.CategoryVO;
import com.zh.pocket.mall.http.response.GoodsInfoVO;
import com.zh.pocket.mall.http.response.GoodsVO;
import com.zh.pocket.mall.http.response.OrderDetailVO;
import com.zh.pocket.mall.http.response.OrderRecordsVO;
import com.zh.pocket.mall.http.response.PayInfoVO;

public interface MallApi {
    /**
     * Sends the app id as a form field rather than a request body object, as getGoodsInfo also
     * does with its goods id.
     */
    @POST("mall/goods_category")
    YaCall<CategoryVO> getGoodsCategory(@Filed("app_id") String appId);

    /**
     * The body-annotated methods send a whole request object, and the repository fills its app id,
     * paging and other fields before the call.
     */
    @POST("mall/recommend_goods_list")
    YaCall<GoodsVO> getRecommendGoods(@Body RecommendGoodsBO bo);

    @POST("mall/goods_list")
    YaCall<GoodsVO> getGoodsList(@Body GoodsListBO bo);

    @POST("mall/goods_info")
    YaCall<GoodsInfoVO> getGoodsInfo(@Filed("app_id") String appId,
                                     @Filed("goods_id") String goodsId);

    @POST("mall/pay_info")
    YaCall<PayInfoVO> getPayInfo(@Body PayInfoBO bo);

    @POST("mall/order_records")
    YaCall<OrderRecordsVO> getOrderRecords(@Body OrderRecordsBO bo);

    @POST("mall/order_detail")
    YaCall<OrderDetailVO> getOrderDetail(@Body OrderDetailBO bo);
}
