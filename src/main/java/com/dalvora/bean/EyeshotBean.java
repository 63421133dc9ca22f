/*
 * Response model for a list of entries, each with a title, a description, an image, a share link
 * and an ID. It also holds a list of named types, each with an integer order value.
 */
package com.dalvora.bean;

import java.util.List;

/**
 * 视界
 */
public class EyeshotBean {

    public String msg;
    public List<Data> data;
    public List<Type> types;
    public int status;

    public class Data{
        public String describe;
        public String title;
        public int ID;
        public String share_url;
        public String img;

    }

    public class Type{
        public String name;
        public int order;
    }

}
