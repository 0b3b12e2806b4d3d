// Stand-in for the WeChat open SDK: the WeChat app's answer to a request.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    /** 0 means the user did what was asked. */
    public int errCode;
    public String transaction;

    /** One of the ConstantsAPI.COMMAND_ values, the same as the request's. */
    public abstract int getType();
}
