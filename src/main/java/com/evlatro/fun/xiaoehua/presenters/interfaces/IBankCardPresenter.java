/*
 * Marker for the bank-card screen's presenter; it only inherits IBasePresenter's getInfo.
 */
package com.evlatro.fun.xiaoehua.presenters.interfaces;

public interface IBankCardPresenter extends IBasePresenter {
}
