/*
 * Stand-in for the host framework: gives the object a proxy calls at the time of the call.
 */
package com.alibaba.citrus.springext.util;

public interface ProxyTargetFactory {
    Object getObject();
}
