/*
 * Tags an event with an int type, ADD_FOLLOWING (0) or CANCEL_FOLLOWING (1), given through the
 * constructor.
 */
package com.welmelin.welmelin.model;

public class FollowingEvent {

    public static final int ADD_FOLLOWING = 0;
    public static final int CANCEL_FOLLOWING = 1;

    public int type;

    public FollowingEvent(int type) {
        this.type = type;
    }
}
