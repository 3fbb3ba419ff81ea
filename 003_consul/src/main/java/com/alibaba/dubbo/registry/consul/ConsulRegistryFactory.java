/*
 * Implements the registry factory contract by building a ConsulRegistry from each URL passed in.
 */
package com.alibaba.dubbo.registry.consul;

import com.alibaba.dubbo.common.URL;
import com.alibaba.dubbo.registry.Registry;
import com.alibaba.dubbo.registry.RegistryFactory;

public class ConsulRegistryFactory implements RegistryFactory {
    @Override
    public Registry getRegistry(URL url) {
        // Nothing is cached here, so every call makes a separate registry, even for an identical
        // URL.
        return new ConsulRegistry(url);
    }
}
