/*
 * Callbacks TitleLayout makes for its back and right-hand buttons.
 */
package com.evlatro.fun.xiaoehua.listeners;

public interface OnTitleClickListener {
    void onBackClick();

    void onRightClick();
}
