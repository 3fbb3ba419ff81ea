/*
 * Stand-in for the RPC framework's registry factory, found by protocol through
 * META-INF/dubbo/com.alibaba.dubbo.registry.RegistryFactory.
 */
package com.alibaba.dubbo.registry;

import com.alibaba.dubbo.common.URL;

public interface RegistryFactory {
    Registry getRegistry(URL url);
}
