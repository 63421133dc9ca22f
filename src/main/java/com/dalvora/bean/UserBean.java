/*
 * Response model for a paged list of entries, each with a name, an image source, an image count,
 * an ID and an is_update flag, plus a top-level count.
 */
package com.dalvora.bean;

import java.util.List;

/**
 * 	我盯的标签
 */
public class UserBean {

    public String msg;

    public int status;

    public int count;


    public List<Data> data;
    public class Data{

        public String img_src;

        public int img_count;

        public String name;

        public int ID;

        public boolean is_update;

    }
}
