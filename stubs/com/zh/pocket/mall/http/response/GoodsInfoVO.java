// Stands in for the pocket mall SDK's response bean com.zh.pocket.mall.http.response.GoodsInfoVO (written from the callers in mall/).
package com.zh.pocket.mall.http.response;

import java.util.List;

public class GoodsInfoVO {
    private String account_lable;
    private String account_hint;
    private List<FaceValuesBean> face_values;

    public String getAccount_lable() {
        return account_lable;
    }

    public void setAccount_lable(String account_lable) {
        this.account_lable = account_lable;
    }

    public String getAccount_hint() {
        return account_hint;
    }

    public void setAccount_hint(String account_hint) {
        this.account_hint = account_hint;
    }

    public List<FaceValuesBean> getFace_values() {
        return face_values;
    }

    public void setFace_values(List<FaceValuesBean> face_values) {
        this.face_values = face_values;
    }

    public static class FaceValuesBean {
        private String id;
        private String name;
        private String payment_price;
        private String discount_price;
        private String original_price;
        private String coupon_price;
        private String reward_desc;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPayment_price() {
            return payment_price;
        }

        public void setPayment_price(String payment_price) {
            this.payment_price = payment_price;
        }

        public String getDiscount_price() {
            return discount_price;
        }

        public void setDiscount_price(String discount_price) {
            this.discount_price = discount_price;
        }

        public String getOriginal_price() {
            return original_price;
        }

        public void setOriginal_price(String original_price) {
            this.original_price = original_price;
        }

        public String getCoupon_price() {
            return coupon_price;
        }

        public void setCoupon_price(String coupon_price) {
            this.coupon_price = coupon_price;
        }

        public String getReward_desc() {
            return reward_desc;
        }

        public void setReward_desc(String reward_desc) {
            this.reward_desc = reward_desc;
        }
    }
}
