/*
 * Lets a view be turned to a given orientation, with or without animation.
 */
package com.elberel.teacher.funchat.justtalk.mtc;

public interface Rotatable {
    public void setOrientation(int orientation, boolean animation);

}
