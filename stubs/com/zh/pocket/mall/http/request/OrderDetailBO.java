// Stands in for the pocket mall SDK's request bean com.zh.pocket.mall.http.request.OrderDetailBO (written from the callers in mall/).
package com.zh.pocket.mall.http.request;

public class OrderDetailBO {
    private String app_id;
    private String identification_id;
    private String order_id;

    public String getApp_id() {
        return app_id;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public String getIdentification_id() {
        return identification_id;
    }

    public void setIdentification_id(String identification_id) {
        this.identification_id = identification_id;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }
}
