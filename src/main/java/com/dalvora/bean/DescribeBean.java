/*
 * Response model whose data is one plain string, sent with a status code and a message.
 */
package com.dalvora.bean;

/**
 *电影描述
 */
public class DescribeBean {

    public String data;

    public String msg;

    public int status;

}
