/*
 * A base action with no-op defaults that ApiExcutor calls: request returns null, isSuccessed
 * counts any non-null result as success, and response gets the result on ApiExcutor's handler
 * thread.
 */
package com.syrora.jiatianxia.utils;

import com.syrora.jiatianxia.tool.ReturnValue;

public class ApiAction<T> {

    private StoppableThread.Cleannable cleannable;

    /**
     * 当网络请求在其它线程执行时，回调response
     */
    public void response(ReturnValue returnValue) {
        //默认无任何对应网络请求返回结果
    }

    /**
     * 判断是否成功
     */
    public boolean isSuccessed(T result) {
        return result != null;
    }

    /**
     * 默认模拟网络请求
     */
    public T request(int apiId) {
        return null;
    }

    /**
     * 网络请求线程停止时回调，默认不做处理
     */
    public void onDestroy(int apiId) {
    }

    public static final ApiAction defalutAction = new ApiAction();
}
