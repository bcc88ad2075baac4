/*
 * The payload carries only the post id, which stays null until set.
 */
package com.welmelin.welmelin.model;

// 在post删除一条图贴之后触发该Event
public class PostDeleteEvent {
    public String postId;// 删除的帖子postID
}
