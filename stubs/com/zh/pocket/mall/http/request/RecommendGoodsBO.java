// Stands in for the pocket mall SDK's request bean com.zh.pocket.mall.http.request.RecommendGoodsBO (written from the callers in mall/).
package com.zh.pocket.mall.http.request;

public class RecommendGoodsBO {
    private String app_id;
    private int page_size;
    private int page_num;

    public String getApp_id() {
        return app_id;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public int getPage_size() {
        return page_size;
    }

    public void setPage_size(int page_size) {
        this.page_size = page_size;
    }

    public int getPage_num() {
        return page_num;
    }

    public void setPage_num(int page_num) {
        this.page_num = page_num;
    }
}
