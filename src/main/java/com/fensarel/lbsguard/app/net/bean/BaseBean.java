/*
 * Carries a reply's code, message and data text; ResponseCallback treats code 0 as success.
 */
package com.fensarel.lbsguard.app.net.bean;

public class BaseBean {
    public int code;
    public String msg;
    public String data;

    public int getCode() { return code; }
    public String getMsg() { return msg; }
    public String getData() { return data; }
}
