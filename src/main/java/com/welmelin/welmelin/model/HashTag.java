/*
 * Holds a hashtag's type, integer id and name as plain public fields.
 */
package com.welmelin.welmelin.model;

public class HashTag {
    public String type;
    public int hashtagID;
    public String hashtagName;
}
