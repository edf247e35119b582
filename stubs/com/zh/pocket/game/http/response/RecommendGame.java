// Stands in for the pocket game SDK's com.zh.pocket.game.http.response.RecommendGame (answer bean).
package com.zh.pocket.game.http.response;

public class RecommendGame {
    private String id;
    private String name;
    private String img_url;
    private String link;
    private int player_num;

    public RecommendGame() {
    }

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

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public int getPlayer_num() {
        return player_num;
    }

    public void setPlayer_num(int player_num) {
        this.player_num = player_num;
    }
}
