/*
 * A question entry with its type, title and answer link; as a list item it has no id, time or
 * counters, so every IFListItem getter gives null.
 */
package com.welmelin.welmelin.model;

import com.tortemex.sdk.model.IFListItem;

public class QuestionsList implements IFListItem {
    public String type;
    public String title;
    /** URL of the answer page */
    public String answer;

    @Override
    public String getTimeStamp() {
        return null;
    }

    @Override
    public String getSec() {
        return null;
    }

    @Override
    public String getInc() {
        return null;
    }

    @Override
    public String getGood() {
        return null;
    }

    @Override
    public String getId() {
        return null;
    }
}
