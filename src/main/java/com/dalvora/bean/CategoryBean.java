/*
 * Response model for a category list: a status code, a message and a list of category entries,
 * each with an ID and a name.
 */
package com.dalvora.bean;

import java.util.List;

public class CategoryBean {

    public String msg;
    public int status;
    public List<Data> data;
    public class Data {
        public int ID;
        public String name;
    }
}
