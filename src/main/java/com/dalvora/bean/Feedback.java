/*
 * Response model carrying only a status code and a message, with no payload.
 */
package com.dalvora.bean;

/**
 *反馈问题接口
 */
public class Feedback {

    public String msg;

    public int status;

}
