/*
 * Marker for the cash-tab presenter; it only inherits IBasePresenter's getInfo.
 */
package com.evlatro.fun.xiaoehua.presenters.interfaces;

public interface ITakeCashPresenter extends IBasePresenter {
}
