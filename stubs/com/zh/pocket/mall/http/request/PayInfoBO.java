// Stands in for the pocket mall SDK's request bean com.zh.pocket.mall.http.request.PayInfoBO (written from the callers in mall/).
package com.zh.pocket.mall.http.request;

public class PayInfoBO {
    private String app_id;
    private String identification_id;
    private String good_id;
    private String face_values_id;
    private String pay_way;
    private String account;
    private String token;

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

    public String getGood_id() {
        return good_id;
    }

    public void setGood_id(String good_id) {
        this.good_id = good_id;
    }

    public String getFace_values_id() {
        return face_values_id;
    }

    public void setFace_values_id(String face_values_id) {
        this.face_values_id = face_values_id;
    }

    public String getPay_way() {
        return pay_way;
    }

    public void setPay_way(String pay_way) {
        this.pay_way = pay_way;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
