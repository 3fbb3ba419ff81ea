/*
 * Keeps two pieces of shared state: the URLs this instance registered, which destroy later
 * deregisters, and a map from each subscribed URL to one watcher thread per listener. subscribe
 * fetches the current catalog, notifies once and starts a daemon watcher. The watcher repeats the
 * query as a blocking query from the last index and notifies only when the index moves.
 * unsubscribe and destroy stop watchers by clearing their running flag, so a watcher ends once its
 * current query returns or fails.
 */
package com.alibaba.dubbo.registry.consul;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.alibaba.dubbo.common.URL;
import com.alibaba.dubbo.registry.NotifyListener;
import com.alibaba.dubbo.registry.Registry;
import com.ecwid.consul.v1.ConsulClient;
import com.ecwid.consul.v1.QueryParams;
import com.ecwid.consul.v1.Response;
import com.ecwid.consul.v1.agent.model.NewService;
import com.ecwid.consul.v1.catalog.model.CatalogService;

/**
 * Registry on a Consul agent: each registered URL is a Consul service named by the URL's service
 * interface, the whole URL kept in the service's meta so that a consumer can rebuild it.
 * Subscriptions are watched with Consul's blocking queries.
 */
public class ConsulRegistry implements Registry {
    private static final Logger log          = LoggerFactory.getLogger(ConsulRegistry.class);
    private static final String URL_META_KEY = "url";
    /**
     * Passed to QueryParams as the wait time, so a watcher sees its cleared running flag at most
     * about this long after it is cleared.
     */
    private static final int    WATCH_WAIT   = 5;   // seconds a blocking query waits
    /**
     * Milliseconds a watcher sleeps after a failed query before trying again.
     */
    private static final long   RETRY_DELAY  = 1000;

    private final URL                                       url;
    private final ConsulClient                              client;
    /**
     * Holds only URLs registered through this instance; destroy deregisters exactly these.
     */
    private final Set<URL>                                  registered = ConcurrentHashMap.newKeySet();
    /**
     * Each subscribed URL maps to one watcher per listener. Subscribing the same URL and listener
     * again replaces the old watcher and stops it.
     */
    private final Map<URL, Map<NotifyListener, Watcher>>    watchers   = new ConcurrentHashMap<URL, Map<NotifyListener, Watcher>>();
    private volatile boolean                                destroyed;

    public ConsulRegistry(URL url) {
        this.url = url;
        // A URL port of zero or less falls back to 8500.
        this.client = new ConsulClient(url.getHost(), url.getPort() > 0 ? url.getPort() : 8500);
    }

    public URL getUrl() {
        return url;
    }

    /**
     * Available while not destroyed and the agent answers with a leader.
     */
    public boolean isAvailable() {
        if (destroyed) {
            return false;
        }
        try {
            String leader = client.getStatusLeader().getValue();
            // A null or empty leader gives false. So does any runtime failure of the call, such as
            // an agent that cannot be reached.
            return leader != null && leader.length() > 0;
        } catch (RuntimeException e) {
            return false;
        }
    }

    public void register(URL url) {
        NewService service = new NewService();
        service.setId(serviceId(url));
        service.setName(url.getServiceInterface());
        service.setAddress(url.getHost());
        service.setPort(url.getPort());
        service.setTags(Collections.singletonList(url.getProtocol()));
        // The full URL string is stored in the meta under "url", and toUrls rebuilds it with
        // URL.valueOf. Name, address, port and the protocol tag are for Consul's own views.
        service.setMeta(Collections.singletonMap(URL_META_KEY, url.toFullString()));
        client.agentServiceRegister(service);
        // The URL is recorded only after the agent call returns, so a registration that throws is
        // not deregistered by destroy.
        registered.add(url);
    }

    public void unregister(URL url) {
        // The agent call runs first; if it throws, the URL stays in the set.
        client.agentServiceDeregister(serviceId(url));
        registered.remove(url);
    }

    public List<URL> lookup(URL url) {
        // Queries the catalog by interface name without blocking. Instances lacking the url meta
        // are left out.
        return toUrls(client.getCatalogService(url.getServiceInterface(), QueryParams.DEFAULT).getValue());
    }

    /**
     * Notifies the listener of the current list at once, then again whenever it changes.
     */
    public void subscribe(URL url, NotifyListener listener) {
        // The first query does not block. Its index seeds the watcher, so the watcher's first
        // blocking query waits for changes after this snapshot.
        Response<List<CatalogService>> response = client.getCatalogService(url.getServiceInterface(),
                QueryParams.DEFAULT);
        Watcher watcher = new Watcher(url, listener, response.getConsulIndex());
        Watcher old = watchers.computeIfAbsent(url, k -> new ConcurrentHashMap<NotifyListener, Watcher>())
                .put(listener, watcher);
        // A previous watcher for the same URL and listener is stopped only after the new one has
        // taken its place in the map.
        if (old != null) {
            old.running = false;
        }
        // The listener is notified before the watcher starts, so the initial list arrives first.
        // Later lists come from the watcher's thread.
        listener.notify(toUrls(response.getValue()));
        watcher.start();
    }

    public void unsubscribe(URL url, NotifyListener listener) {
        Map<NotifyListener, Watcher> listeners = watchers.get(url);
        // A URL or listener that is not subscribed is ignored.
        Watcher watcher = listeners == null ? null : listeners.remove(listener);
        if (watcher != null) {
            watcher.running = false;
        }
    }

    /**
     * Unregisters what this registry registered and stops every watch.
     */
    public void destroy() {
        destroyed = true;
        // Iterates over a copy because unregister removes from the set. A failure for one URL is
        // logged and the remaining URLs are still tried.
        for (URL url : new ArrayList<URL>(registered)) {
            try {
                unregister(url);
            } catch (RuntimeException e) {
                log.warn("Failed to unregister " + url + " from consul " + this.url.getAddress(), e);
            }
        }
        for (Map<NotifyListener, Watcher> listeners : watchers.values()) {
            for (Watcher watcher : listeners.values()) {
                watcher.running = false;
            }
        }
        watchers.clear();
    }

    private static String serviceId(URL url) {
        return url.getServiceInterface() + ":" + url.getAddress();
    }

    private static List<URL> toUrls(List<CatalogService> services) {
        List<URL> urls = new ArrayList<URL>();
        for (CatalogService service : services) {
            Map<String, String> meta = service.getServiceMeta();
            if (meta != null && meta.get(URL_META_KEY) != null) {
                urls.add(URL.valueOf(meta.get(URL_META_KEY)));
            }
        }
        return urls;
    }

    /**
     * Watches one subscription with blocking queries and notifies its listener on each change.
     */
    private class Watcher extends Thread {
        private final URL            subscribed;
        private final NotifyListener listener;
        private long                 index;
        private volatile boolean     running = true;

        Watcher(URL subscribed, NotifyListener listener, Long index) {
            super("consul-watch-" + subscribed.getServiceInterface());
            setDaemon(true);
            this.subscribed = subscribed;
            this.listener = listener;
            // A response with no index starts the watcher from 0.
            this.index = index == null ? 0 : index;
        }

        @Override
        public void run() {
            while (running) {
                try {
                    Response<List<CatalogService>> response = client.getCatalogService(
                            subscribed.getServiceInterface(), new QueryParams(WATCH_WAIT, index));
                    Long current = response.getConsulIndex();
                    // current is unboxed, so the indexes are compared by value. A query that timed
                    // out without a change returns the same index and is skipped. running is
                    // checked again because unsubscribe may have happened while the query was
                    // blocked.
                    if (running && current != null && current != index) {
                        index = current;
                        listener.notify(toUrls(response.getValue()));
                    }
                } catch (RuntimeException e) {
                    log.warn("Failed to watch " + subscribed.getServiceInterface() + " on consul "
                            + url.getAddress() + ": " + e.getMessage());
                    try {
                        // Pausing keeps an unreachable agent from being polled in a tight loop. An
                        // interrupt during the pause ends the thread.
                        Thread.sleep(RETRY_DELAY);
                    } catch (InterruptedException ie) {
                        return;
                    }
                }
            }
        }
    }
}
