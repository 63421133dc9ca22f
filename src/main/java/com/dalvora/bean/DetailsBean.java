/*
 * Response model for item details. It holds a status code, a message and a list of Data entries,
 * each with image sources and size, praise and collect flags, counts, links, and nested tags and
 * comments. Tag and Comment are declared on the outer bean and are shared by each Data entry's
 * lists and by the top-level lists.
 */
package com.dalvora.bean;

import java.util.List;

/**
 *视频详情模型
 */
public class DetailsBean {

    public String msg;

    public int status;

    public List<Data> data;
    /**
     * Data is a non-static inner class, so building one directly in code needs an enclosing
     * DetailsBean instance.
     */
    public  class Data {

        public boolean is_praise;

        public String from_film_id;

        public String share_url;

        public String src;

        public String detail_url;

        public String search_baidu;

        public String big_src;

        public String describe;

        public String search_douban;

        public String from_film;

        public int ID;

        public int height;
        public List<Tag> tags;

        public int width;

        public int praise_count;

        public String date_create;

        public boolean is_collect;

        public int comment_count;
        /**
         * These per-entry comments use the same Comment type as the outer comments list, but the
         * two lists are separate fields.
         */
        public List<Comment> comments;

    }

    public class Tag {

        public int ID;

        public String name;

        public int img_count;

        public boolean is_collect;

    }

    public class Comment {

        public String date_create;

        public String nickname;

        public String comment;

        public String avatar;

        public int ID;

    }
    /**
     * These top-level lists are separate fields from the tags and comments held inside each Data
     * entry.
     */
    public List<Tag> tags;
    public List<Comment> comments;

}
