/*
 * Holds two picture URLs, pic_url and pic_detail_url, as public fields.
 */
package com.welmelin.welmelin.model;

public class ListPic {
    public String pic_url;
    public String pic_detail_url;

}
