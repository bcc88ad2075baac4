/*
 * Response with msg, state and two counts read from data; both getters throw NullPointerException
 * when data is null.
 */
package com.welmelin.welmelin.model;

public class PublishReturn {
    public String msg;
    public String state;
    public Data data;

    static class Data{
        public int hide;
        public int normal;
    }
    public int getHide(){
        return data.hide;
    }
    public int getNormal(){
        return data.normal;
    }
}
