// Stands in for the pocket mall SDK's request bean com.zh.pocket.mall.http.request.OrderRecordsBO (written from the callers in mall/).
package com.zh.pocket.mall.http.request;

public class OrderRecordsBO {
    private String app_id;
    private String identification_id;
    private int page_size;
    private int page_num;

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
