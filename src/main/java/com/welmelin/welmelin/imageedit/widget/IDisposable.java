/*
 * Single-method contract for objects offering a dispose call.
 */
package com.welmelin.welmelin.imageedit.widget;

public interface IDisposable {
    public void dispose();
}
