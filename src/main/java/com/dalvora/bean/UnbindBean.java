/*
 * Response model with a status code, a message and an int array of binds.
 */
package com.dalvora.bean;

/**
 *第三方解绑接口
 */
public class UnbindBean {

    public String msg;

    public int status;

    public int[] binds;

}
