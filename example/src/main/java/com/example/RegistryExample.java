package com.example;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;

import com.alibaba.dubbo.common.URL;
import com.alibaba.dubbo.registry.NotifyListener;
import com.alibaba.dubbo.registry.Registry;
import com.alibaba.dubbo.registry.RegistryFactory;

/**
 * Plays the RPC framework's part for the Consul registry: picks the factory for the registry URL's
 * protocol from META-INF/dubbo, registers a provider, subscribes, looks it up and removes it.
 * Settings: consul.host (default 127.0.0.1), consul.port (default 8500); the provider URL may be
 * given as the first argument.
 */
public class RegistryExample {
    private static final String FACTORIES = "META-INF/dubbo/" + RegistryFactory.class.getName();

    public static void main(String[] args) throws Exception {
        URL registryUrl = URL.valueOf("consul://" + System.getProperty("consul.host", "127.0.0.1") + ":"
                + Integer.getInteger("consul.port", 8500));
        URL provider = URL.valueOf(args.length > 0 ? args[0]
                : "rpc://127.0.0.1:20880/com.example.DemoService?interface=com.example.DemoService&version=1.0");

        Registry registry = factoryFor(registryUrl.getProtocol()).getRegistry(registryUrl);
        System.out.println("registry " + registry.getUrl() + " available: " + registry.isAvailable());
        // Prints each list the registry delivers, starting with the current one on subscribe.
        NotifyListener listener = urls -> System.out.println("notified: " + urls);

        registry.register(provider);
        System.out.println("registered: " + provider);
        // The registry looks up by service interface, so subscribing with the provider URL itself
        // sees the provider just registered.
        registry.subscribe(provider, listener);
        System.out.println("lookup: " + registry.lookup(provider));
        registry.unregister(provider);
        System.out.println("unregistered: " + provider);
        // Gives the watcher a second to report the unregistration before unsubscribing.
        Thread.sleep(1000);
        registry.unsubscribe(provider, listener);
        registry.destroy();
        System.out.println("registry destroyed");
    }

    /**
     * The factory named for the protocol in a META-INF/dubbo file, as the framework finds it.
     */
    static RegistryFactory factoryFor(String protocol) throws IOException, ReflectiveOperationException {
        // Every such file on the classpath is read in class loader order; the first line naming
        // the protocol wins.
        Enumeration<java.net.URL> files = RegistryExample.class.getClassLoader().getResources(FACTORIES);
        while (files.hasMoreElements()) {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(files.nextElement().openStream(),
                    StandardCharsets.UTF_8))) {
                for (String line; (line = reader.readLine()) != null;) {
                    // Lines read protocol=class; lines without '=' or with nothing before it are
                    // skipped, and both sides are trimmed.
                    int i = line.indexOf('=');
                    if (i > 0 && line.substring(0, i).trim().equals(protocol)) {
                        return (RegistryFactory) Class.forName(line.substring(i + 1).trim()).getDeclaredConstructor()
                                .newInstance();
                    }
                }
            }
        }
        // Reached when no file has a line for the protocol.
        throw new IllegalStateException("No registry factory for protocol " + protocol + " in " + FACTORIES);
    }
}
