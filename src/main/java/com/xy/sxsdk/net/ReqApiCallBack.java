/*
 * A callback base whose hooks all do nothing unless a subclass overrides them.
 */
package com.xy.sxsdk.net;

public abstract class ReqApiCallBack<T> {

    public void success(T params) {
    }

    public void start() {
    }

    public void fail(String msg) {
    }

}
