/*
 * Home screen view; it adds nothing to IBaseView.
 */
package com.evlatro.fun.xiaoehua.view.interfaces;

public interface IHomeView extends IBaseView {
}
