/*
 * An immutable holder of three ids: the constructor stores each one as given, without checks, and
 * the getters only return them.
 */
package mall;

/**
 * One pay-page return: the order, goods and face value read from the redirect URL.
 */
public class PayResult {
    private final String orderId;
    private final String goodsId;
    private final String faceValueId;

    /**
     * The arguments are all strings, so swapping two of them still compiles.
     */
    public PayResult(String orderId, String goodsId, String faceValueId) {
        this.orderId = orderId;
        this.goodsId = goodsId;
        this.faceValueId = faceValueId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public String getFaceValueId() {
        return faceValueId;
    }
}
