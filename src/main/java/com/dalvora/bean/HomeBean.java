/*
 * Response model for the home list: a status code, a message and a list of Data entries. Each
 * entry has image sources and size, praise and collect flags, counts, links, and nested tags and
 * comments. Tag and Comment are inner classes of this bean and are separate types from the similar
 * classes in DetailsBean.
 */
package com.dalvora.bean;

import java.util.List;

/**
 *首页模型
 */
public class HomeBean {

    public String msg;

    public int status;

public List<Data> data;
    /**
     * Data is a non-static inner class, so creating one directly needs an enclosing HomeBean
     * instance.
     */
    public  class Data {

        public String search_baidu;

        public boolean is_praise;

        public int ID;

        public String share_url;

        public String date_create;

        public String detail_url;

        public int height;

        public String from_film_id;

        public String describe;

        public int comment_count;

        public String from_film;

        public int praise_count;

        public String big_src;

        public List<Tag> tags;

        public String src;

        public boolean is_collect;

        public List<Comment> comments;

        public int width;

        public String search_douban;

    }

    public class Tag {

        public int ID;

        public boolean is_collect;

        public String name;

        public int img_count;

    }

    public class Comment {

        public String nickname;

        public String date_create;

        public String avatar;

        public String comment;

        public int ID;

    }

}
