// Stand-in for the WeChat open SDK: a request sent to the WeChat app.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;

    /** One of the ConstantsAPI.COMMAND_ values. */
    public abstract int getType();
}
