/*
 * Stand-in for a Consul agent: an HTTP server on this machine that keeps registered services in
 * memory and answers the endpoints the Consul client calls for the registry: service register
 * and deregister, the catalog's service list (with blocking queries on X-Consul-Index) and the
 * status leader. Start it with `main [port]` (or -Dconsul.port, default 8500).
 */
package com.hashicorp.consul;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * An in-memory Consul agent on the loopback address. Registering or deregistering bumps a
 * per-service index that wakes blocked catalog reads, which then list every stored service of that
 * name. Unlike a real agent, it keeps no health checks, nodes or Raft state.
 */
public class ConsulAgent {
    private static final String REGISTER   = "/v1/agent/service/register";
    private static final String DEREGISTER = "/v1/agent/service/deregister/";
    private static final String CATALOG    = "/v1/catalog/service/";
    private static final String LEADER     = "/v1/status/leader";
    private static final long   MAX_WAIT   = 10 * 60 * 1000L;

    private final ObjectMapper                     mapper   = new ObjectMapper();
    private final Map<String, Map<String, Object>> services = new LinkedHashMap<String, Map<String, Object>>();
    private final Map<String, Long>                indexes  = new HashMap<String, Long>();
    private final HttpServer                       server;
    private final ExecutorService                  executor;
    private long                                   index    = 1;

    /**
     * An agent on the loopback address; port 0 takes a free one.
     */
    public ConsulAgent(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "consul-agent");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/v1/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        try {
            if ("PUT".equals(method) && path.equals(REGISTER)) {
                register(mapper.readValue(exchange.getRequestBody(), Map.class));
                reply(exchange, 200, "");
            } else if ("PUT".equals(method) && path.startsWith(DEREGISTER)) {
                boolean known = deregister(path.substring(DEREGISTER.length()));
                reply(exchange, known ? 200 : 404, known ? "" : "Unknown service ID");
            } else if ("GET".equals(method) && path.startsWith(CATALOG)) {
                // Only index and wait are read from the query, so the tag and other filters that
                // Consul applies to this endpoint are ignored here.
                Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
                String name = path.substring(CATALOG.length());
                long wanted = query.containsKey("index") ? Long.parseLong(query.get("index")) : 0;
                List<Map<String, Object>> entries = new ArrayList<Map<String, Object>>();
                long current = catalog(name, wanted, waitMillis(query.get("wait")), entries);
                exchange.getResponseHeaders().set("X-Consul-Index", String.valueOf(current));
                exchange.getResponseHeaders().set("X-Consul-Knownleader", "true");
                exchange.getResponseHeaders().set("X-Consul-Lastcontact", "0");
                reply(exchange, 200, mapper.writeValueAsString(entries));
            } else if ("GET".equals(method) && path.equals(LEADER)) {
                InetSocketAddress address = server.getAddress();
                // This gives the stub's own HTTP address. A real agent gives the current Raft
                // leader's server address.
                reply(exchange, 200, mapper.writeValueAsString(address.getHostString() + ":" + address.getPort()));
            } else {
                reply(exchange, 404, "Unknown endpoint " + method + " " + path);
            }
        } catch (IOException | RuntimeException e) {
            reply(exchange, 400, "Bad request: " + e.getMessage());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            reply(exchange, 500, "Agent stopping");
        }
    }

    private synchronized void register(Map<String, Object> service) {
        String name = (String) service.get("Name");
        if (name == null || name.length() == 0) {
            throw new IllegalArgumentException("Missing service name");
        }
        String id = service.get("ID") == null ? name : (String) service.get("ID");
        Map<String, Object> old = services.remove(id);
        if (old != null) {
            touch((String) old.get("Name"));
        }
        services.put(id, service);
        touch(name);
    }

    private synchronized boolean deregister(String id) {
        Map<String, Object> old = services.remove(id);
        if (old != null) {
            touch((String) old.get("Name"));
        }
        return old != null;
    }

    private void touch(String name) {
        indexes.put(name, ++index);
        notifyAll();
    }

    /**
     * Waits until the service's index passes the wanted one or the wait runs out, then fills
     * entries with its catalog entries and returns its index.
     */
    private synchronized long catalog(String name, long wanted, long wait, List<Map<String, Object>> entries)
            throws InterruptedException {
        long deadline = System.currentTimeMillis() + wait;
        while (wanted > 0 && indexOf(name) <= wanted && System.currentTimeMillis() < deadline) {
            wait(Math.max(1, deadline - System.currentTimeMillis()));
        }
        InetSocketAddress address = server.getAddress();
        for (Map.Entry<String, Map<String, Object>> service : services.entrySet()) {
            Map<String, Object> value = service.getValue();
            if (!name.equals(value.get("Name"))) {
                continue;
            }
            Map<String, Object> entry = new LinkedHashMap<String, Object>();
            // Node and Datacenter are fixed, whatever the request's dc parameter. A real catalog
            // entry also carries node and index fields that this stub omits.
            entry.put("Node", "consul-agent");
            entry.put("Address", address.getHostString());
            entry.put("Datacenter", "dc1");
            entry.put("ServiceID", service.getKey());
            entry.put("ServiceName", name);
            entry.put("ServiceTags", value.get("Tags"));
            entry.put("ServiceAddress", value.get("Address"));
            entry.put("ServiceMeta", value.get("Meta"));
            entry.put("ServicePort", value.get("Port"));
            entries.add(entry);
        }
        return indexOf(name);
    }

    private long indexOf(String name) {
        Long last = indexes.get(name);
        return last == null ? 1 : last;
    }

    /**
     * Consul's wait durations: "10s", "500ms", "5m"; five minutes when not given.
     */
    private static long waitMillis(String wait) {
        if (wait == null || wait.length() == 0) {
            return 5 * 60 * 1000L;
        }
        long millis;
        if (wait.endsWith("ms")) {
            millis = Long.parseLong(wait.substring(0, wait.length() - 2));
        } else if (wait.endsWith("s")) {
            millis = Long.parseLong(wait.substring(0, wait.length() - 1)) * 1000L;
        } else if (wait.endsWith("m")) {
            millis = Long.parseLong(wait.substring(0, wait.length() - 1)) * 60 * 1000L;
        } else {
            // A bare number counts as seconds here, and compound durations such as "1m30s" fail
            // with 400. Consul parses these with Go's duration syntax, which rejects a unitless
            // number other than zero but accepts compound values.
            millis = Long.parseLong(wait) * 1000L;
        }
        return Math.min(millis, MAX_WAIT);
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<String, String>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int i = pair.indexOf('=');
                String key = i < 0 ? pair : pair.substring(0, i);
                String value = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8);
                query.put(key, value);
            }
        }
        return query;
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("consul.port", 8500);
        ConsulAgent agent = new ConsulAgent(port);
        agent.start();
        System.out.println("Consul agent stand-in listening on " + agent.server.getAddress());
    }
}
