// Stand-in for Huawei's HMS agent ConnectHandler (com.huawei.android.hms.agent.common.handler).
package com.huawei.android.hms.agent.common.handler;

public interface ConnectHandler {
    void onConnect(int rst);
}
