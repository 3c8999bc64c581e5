/*
 * Describes an offered version: its name for UpdateDialog's message and its download address.
 */
package com.fensarel.lbsguard.app.net.bean;

public class UpdateBean {
    public String versionName;
    public String url;

    public String getVersionName() { return versionName; }
    public String getUrl() { return url; }
}
