/*
 * Marker for the borrow-detail presenter; it adds nothing to IBasePresenter's getInfo.
 */
package com.evlatro.fun.xiaoehua.presenters.interfaces;

public interface IBorrowDetailPresenter extends IBasePresenter {
}
