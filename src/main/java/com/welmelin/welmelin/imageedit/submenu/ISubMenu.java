/*
 * Contract for an editor submenu: show and hide take an animation id, plus close and apply.
 */
package com.welmelin.welmelin.imageedit.submenu;

public interface ISubMenu {
    public void show(int animationid);
    public void hide(int animationid);
    public void close();
    public void apply();
}
