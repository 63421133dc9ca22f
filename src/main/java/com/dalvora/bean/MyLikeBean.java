/*
 * Response model for a paged list of liked items: a status code, a message, a count and a list of
 * Data entries. Each entry has image sources and size, praise and collect flags, counts, links,
 * and nested Tag and Comment lists. Its fields match HomeBean.Data, but the type is separate, so
 * values do not pass between the two without copying.
 */
package com.dalvora.bean;

import java.util.List;

/**
 *我喜欢的模型
 */
public class MyLikeBean {

    /**
     * count is a separate field next to the data list; nothing here ties it to the list's size.
     */
    public int count;

    public String msg;


    public List<Data> data;
    public int status;

    /**
     * Non-static inner class, so creating one directly needs an enclosing MyLikeBean instance.
     */
    public class Data {


        public int ID;
        public int comment_count;
        public String describe;
        public String search_baidu;
        public boolean is_praise;
        public String detail_url;
        public String big_src;
        public String date_create;
        public String search_douban;

        public String from_film_id;
        public String from_film;
        public boolean is_collect;

        public String src;
        public int height;

        public int width;
        public List<Comment> comments;
        public String share_url;
        public int praise_count;

        public List<Tag> tags;

    }

    public class Tag {

        public int ID;

        public int img_count;

        public String name;

        public boolean is_collect;

    }

    public class Comment {

        public String nickname;

        public String comment;

        public int ID;
        public String date_create;

        public String avatar;




    }



}
