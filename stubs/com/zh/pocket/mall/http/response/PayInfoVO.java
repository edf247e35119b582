// Stands in for the pocket mall SDK's response bean com.zh.pocket.mall.http.response.PayInfoVO (written from the callers in mall/).
package com.zh.pocket.mall.http.response;

public class PayInfoVO {
    private String pay_url;

    public String getPay_url() {
        return pay_url;
    }

    public void setPay_url(String pay_url) {
        this.pay_url = pay_url;
    }
}
