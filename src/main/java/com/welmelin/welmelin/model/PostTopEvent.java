/*
 * Event payload with one public post id string and no behaviour.
 */
package com.welmelin.welmelin.model;

public class PostTopEvent {
    public String postId;
}
