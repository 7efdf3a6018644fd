// Stand-in for WeChat's BaseReq: a request to WeChat, of a command type.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {

    public abstract int getType();
}
