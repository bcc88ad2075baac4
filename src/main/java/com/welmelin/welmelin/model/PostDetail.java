/*
 * Plain holder with public fields and no accessors, so callers read data, state and msg directly.
 */
package com.welmelin.welmelin.model;

/**
 * Detail response whose data is read as a single News item.
 */
public class PostDetail  {
    public News data;
    public String state;
    // 消息描述
    public String msg;
}
