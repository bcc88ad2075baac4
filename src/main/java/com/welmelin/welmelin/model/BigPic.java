/*
 * Carries a state, a message and one ListPic holding the picture URLs.
 */
package com.welmelin.welmelin.model;

public class BigPic {
    public ListPic data;
    public String state;
    public String msg;
}
