// Stands in for the pocket game SDK's com.zh.pocket.game.http.response.RecommendGameBean (answer bean).
package com.zh.pocket.game.http.response;

import java.util.List;

public class RecommendGameBean {
    private List<RecommendGame> list;

    public RecommendGameBean() {
    }

    public List<RecommendGame> getList() {
        return list;
    }

    public void setList(List<RecommendGame> list) {
        this.list = list;
    }
}
