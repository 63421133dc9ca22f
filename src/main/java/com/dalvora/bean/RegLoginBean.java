/*
 * Response model whose data is a single user with an ID, a nickname, an avatar and an int array of
 * binds.
 */
package com.dalvora.bean;

/**
 *登录注册url
 */
public class RegLoginBean {

    public String msg;

    public int status;

    public Data data;
    public class Data {

        public int[] binds;

        public String nickname;

        public String avatar;

        public int ID;

    }

}
