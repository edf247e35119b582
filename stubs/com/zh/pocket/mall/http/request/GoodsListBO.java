// Stands in for the pocket mall SDK's request bean com.zh.pocket.mall.http.request.GoodsListBO (written from the callers in mall/).
package com.zh.pocket.mall.http.request;

public class GoodsListBO {
    private String app_id;
    private int category_id;
    private int page_size;
    private int page_num;

    public String getApp_id() {
        return app_id;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public int getCategory_id() {
        return category_id;
    }

    public void setCategory_id(int category_id) {
        this.category_id = category_id;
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
