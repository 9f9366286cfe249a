/*
 * Coupon reply: card code, price as a string, and a url.
 */
package com.elberel.teacher.funchat.net.entity;

import java.io.Serializable;

public class Coupon implements Serializable {
    public String card_code;

    public String price;

    public String url;
}
