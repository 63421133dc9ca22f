/*
 * Response model for a list of comments plus a top-level comment_count, sent with a status code
 * and a message.
 */
package com.dalvora.bean;

import java.util.List;

/**
 *发表评论模型
 */
public class PublishCommentBean {

    public String msg;

    public int status;

    public List<Data> data;
    public int comment_count;

     public class Data {

        public String date_create;

        public String nickname;

        public String avatar;

        public String comment;

        public int ID;

        public boolean is_praise;

        /**
         * Here praise_count is a String, unlike the int praise_count in PersonCommentBean, so
         * numeric use needs parsing.
         */
        public String praise_count;

        public String date_create2;

    }

}
