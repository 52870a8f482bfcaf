/*
 * Nineteen public String fields describe one record and are read and written directly. There are
 * no accessors, no constructor and no checks, so every field starts null.
 */
package com.fenrotia.video.jsonbean;

public class Buylist {
    public String id;
    public String state;
    public String type;
    public String commentnums;
    public String yun;
    public String create_time;
    public String pic;
    public String title;
    public String parise_flg;
    public String ischarge;
    public String lasttime;
    public String videourl;
    public String praisenums;

    public String ispay;
    public String buyflg;
    public String payid;
    public String payment;
    public String avatar;
    public String nickname;

}
