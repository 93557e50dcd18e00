package com.evlatro.fun.xiaoehua.base;

/**
 * Marks the response beans that fastjson fills from the server's answers.
 */
public interface IBaseBean {
}
