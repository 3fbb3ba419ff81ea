/*
 * Stand-in for the RPC framework's registry listener: told the full list of provider URLs.
 */
package com.alibaba.dubbo.registry;

import java.util.List;

import com.alibaba.dubbo.common.URL;

public interface NotifyListener {
    void notify(List<URL> urls);
}
