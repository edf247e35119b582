// Stands in for the pocket mall SDK's response bean com.zh.pocket.mall.http.response.OrderDetailVO (written from the callers in mall/).
package com.zh.pocket.mall.http.response;

public class OrderDetailVO {
    private String order_id;
    private String goods_name;
    private String desc;
    private String pay_money;
    private String recharge_state;
    private String order_time;

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public void setGoods_name(String goods_name) {
        this.goods_name = goods_name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getPay_money() {
        return pay_money;
    }

    public void setPay_money(String pay_money) {
        this.pay_money = pay_money;
    }

    public String getRecharge_state() {
        return recharge_state;
    }

    public void setRecharge_state(String recharge_state) {
        this.recharge_state = recharge_state;
    }

    public String getOrder_time() {
        return order_time;
    }

    public void setOrder_time(String order_time) {
        this.order_time = order_time;
    }
}
