/*
 * Callback that receives the text of a clicked tag.
 */
package com.welmelin.welmelin.widget;

public interface TagClick {
    public void clickedTag(CharSequence text);
}
