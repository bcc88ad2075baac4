/*
 * Reply with a referral code, a picture count and an award amount under data. getData returns the
 * nested object whole, and the other getters each read one field from it.
 */
package com.welmelin.welmelin.model;

public class MyScore {
    public String state;
    public String msg;
    public Data data;

    public static class Data {
        /** my own referral code */
        public String code;
        public int picNum;
        public double award;
    }

    public Data getData() {
        return data;
    }

    public String getCode() {
        return data.code;
    }

    public int getPicNum() {
        return data.picNum;
    }

    public double getAward() {
        return data.award;
    }
}
