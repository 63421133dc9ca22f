/*
 * Response model whose data is a single comment object, not a list, with the author's nickname and
 * avatar, the text, the creation date and the praise state.
 */
package com.dalvora.bean;

/**
 *个人评论
 */
public class PersonCommentBean {

    public String msg;

    public int status;

    public Data data;
    public class Data {

        public String date_create;

        public String comment;

        public boolean is_praise;

        public String avatar;

        public int praise_count;

        public String nickname;

        public int ID;

    }

}
