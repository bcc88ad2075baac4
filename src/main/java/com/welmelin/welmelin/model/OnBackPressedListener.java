/*
 * One-method callback for back presses; the implementer reports a boolean result to its caller.
 */
package com.welmelin.welmelin.model;

public interface OnBackPressedListener {
    boolean onBackPressed();
}
