/*
 * Pairs a Reply and a post id with a type meant to be ADD_COMMENT (0) or DEL_COMMENT (1).
 */
package com.welmelin.welmelin.model;

public class CommentEvent {

    public int type;
    public Reply comment;
    public String postId;

    public static int ADD_COMMENT = 0;
    public static int DEL_COMMENT = 1;
}
