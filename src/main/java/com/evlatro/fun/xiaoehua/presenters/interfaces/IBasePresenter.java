package com.evlatro.fun.xiaoehua.presenters.interfaces;

import android.content.Context;

import java.util.Map;

/**
 * Loads a screen's data from the server with the given request fields.
 */
public interface IBasePresenter {
    void getInfo(Context context, Map<String, Object> map);
}
