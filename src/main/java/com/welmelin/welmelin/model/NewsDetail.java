/*
 * Response wrapper holding state, msg and one NewsDetailContent as data.
 */
package com.welmelin.welmelin.model;

public class NewsDetail  {
    public String state;
    // 消息描述
    public String msg;
    public NewsDetailContent data;
}
