/*
 * Carries a state, a message and one Reply as its data.
 */
package com.welmelin.welmelin.model;

public class Comment {
    public String state;
    public String msg;

    public Reply data;
}
