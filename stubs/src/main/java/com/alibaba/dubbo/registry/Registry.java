/*
 * Stand-in for the RPC framework's registry contract.
 */
package com.alibaba.dubbo.registry;

import java.util.List;

import com.alibaba.dubbo.common.URL;

public interface Registry {
    URL getUrl();

    boolean isAvailable();

    void destroy();

    void register(URL url);

    void unregister(URL url);

    void subscribe(URL url, NotifyListener listener);

    void unsubscribe(URL url, NotifyListener listener);

    List<URL> lookup(URL url);
}
