/*
 * Carries a state, a message and a data object whose nested type declares no fields.
 */
package com.welmelin.welmelin.model;

public class AttentionModel {
    public String state;
    public String msg;
    public Attention data;

    static class Attention {

    }
}
