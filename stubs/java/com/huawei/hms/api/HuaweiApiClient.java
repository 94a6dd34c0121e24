// Stand-in for Huawei's HMS HuaweiApiClient (com.huawei.hms.api): the code only declares a field of this type.
package com.huawei.hms.api;

public abstract class HuaweiApiClient {
}
