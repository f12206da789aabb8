/*
 * Abstract callback: onSuccess gets a result; onFailure gets a message and an object.
 */
package com.syrora.jiatianxia.tool;

public abstract class RecvierCallBack {

    public abstract void onSuccess(Object result);
    public abstract void onFailure(String msg,Object t);
}
