/*
 * Pairs an int event id, one of DETAIL_DELETE through DETAIL_COMMENT (1 to 5), with a payload of
 * type T.
 */
package com.welmelin.welmelin.model;

public class MessageEventBus<T> {

    public static final int DETAIL_DELETE = 1;
    public static final int PUBLISH_REFRESH = 2;
    public static final int DETAIL_FAV = 3;
    public static final int DETAIL_COLLECT = 4;
    public static final int DETAIL_COMMENT = 5;

    /**
     * The no-argument constructor leaves eventId at 0, which matches none of the constants, and
     * object null.
     */
    public MessageEventBus() {

    }

    public MessageEventBus(int eventId, T object) {
        this.eventId = eventId;
        this.object = object;
    }

    public int eventId = 0;
    public T object;
}
