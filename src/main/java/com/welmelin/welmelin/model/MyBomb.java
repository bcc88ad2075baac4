/*
 * Holds an id, a thumbnail and a list of nested Precious entries as a list item. Its timestamp,
 * sec, inc and id getters return empty strings and getGood returns null, so getId does not expose
 * the id field.
 */
package com.welmelin.welmelin.model;

import com.tortemex.sdk.model.IFListItem;

import java.util.ArrayList;

public class MyBomb implements IFListItem {
    public String id;
    public String thumbnail;
    public ArrayList<Precious> hitPreciousList;

    @Override
    public String getTimeStamp() {
        return "";
    }

    @Override
    public String getSec() {
        return "";
    }

    @Override
    public String getInc() {
        return "";
    }

    @Override
    public String getGood() {
        return null;
    }

    @Override
    public String getId() {
        return "";
    }

    /**
     * Each entry carries its own id and thumbnail string.
     */
    static class Precious {
        public String id;
        public String thumbnial;
    }
}
