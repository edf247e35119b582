// Stands in for the pocket game SDK's com.zh.pocket.game.http.response.GameHomeInfoBean (answer bean).
package com.zh.pocket.game.http.response;

import java.util.List;

public class GameHomeInfoBean {
    private List<CategoriesBean> categories;
    private List<PlayGameBean> play_game;

    public GameHomeInfoBean() {
    }

    public List<CategoriesBean> getCategories() {
        return categories;
    }

    public void setCategories(List<CategoriesBean> categories) {
        this.categories = categories;
    }

    public List<PlayGameBean> getPlay_game() {
        return play_game;
    }

    public void setPlay_game(List<PlayGameBean> play_game) {
        this.play_game = play_game;
    }

    public static class CategoriesBean {
        private int id;
        private String name;
        private String img_url;
        private List<RecommendGame> recommend_game;

        public CategoriesBean() {
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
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

        public List<RecommendGame> getRecommend_game() {
            return recommend_game;
        }

        public void setRecommend_game(List<RecommendGame> recommend_game) {
            this.recommend_game = recommend_game;
        }
    }

    public static class PlayGameBean {
        private String id;
        private String name;
        private String img_url;
        private String link;

        public PlayGameBean() {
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
    }
}
