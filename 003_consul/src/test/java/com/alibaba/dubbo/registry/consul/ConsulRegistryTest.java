/*
 * Runs the Consul registry against an embedded agent on a free port. The agent starts before each
 * test and stops after it, with destroy called first. Notifications go into a blocking queue, so a
 * test can wait for each list in order: first the initial list from subscribe, then one list per
 * change. The tests cover register and unregister, silence after unsubscribe, deregistration on
 * destroy, removing an unknown service and an agent that has gone away.
 */
package com.alibaba.dubbo.registry.consul;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.alibaba.dubbo.common.URL;
import com.alibaba.dubbo.registry.NotifyListener;
import com.alibaba.dubbo.registry.Registry;
import com.hashicorp.consul.ConsulAgent;

public class ConsulRegistryTest {
    private static final String SERVICE = "com.example.DemoService";

    private final URL                      provider1 = URL.valueOf("rpc://127.0.0.1:20880/" + SERVICE + "?version=1.0");
    private final URL                      provider2 = URL.valueOf("rpc://127.0.0.1:20881/" + SERVICE + "?version=1.0");
    private final URL                      consumer  = URL.valueOf("consumer://127.0.0.1/" + SERVICE);
    private final BlockingQueue<List<URL>> notified  = new LinkedBlockingQueue<List<URL>>();
    /**
     * The listener only enqueues each list; next() takes the lists one at a time in arrival order.
     */
    private final NotifyListener           listener  = notified::add;
    private ConsulAgent                    agent;
    private Registry                       registry;

    @Before
    public void start() throws Exception {
        // Port 0 lets the agent choose a free port, which is read back through getPort.
        agent = new ConsulAgent(0);
        agent.start();
        registry = new ConsulRegistryFactory().getRegistry(URL.valueOf("consul://127.0.0.1:" + agent.getPort()));
    }

    @After
    public void stop() {
        registry.destroy();
        agent.stop();
    }

    @Test
    public void providersAreRegisteredNotifiedAndRemoved() throws Exception {
        assertTrue(registry.isAvailable());
        registry.register(provider1);
        registry.register(provider2);
        registry.subscribe(consumer, listener);
        // Compared as sets, so the order of the catalog's entries does not matter.
        assertEquals(new HashSet<URL>(Arrays.asList(provider1, provider2)), new HashSet<URL>(next()));

        registry.unregister(provider1);
        // Unregistering provider1 moves the catalog index, so the watcher delivers a list holding
        // only provider2.
        assertEquals(Arrays.asList(provider2), next());
        assertEquals(Arrays.asList(provider2), registry.lookup(consumer));
    }

    @Test
    public void changesAfterUnsubscribeAreNotNotified() throws Exception {
        registry.subscribe(consumer, listener);
        // The first notification is the empty initial list from subscribe itself, sent before any
        // provider exists.
        assertEquals(0, next().size());
        registry.register(provider1);
        assertEquals(Arrays.asList(provider1), next());

        registry.unsubscribe(consumer, listener);
        registry.register(provider2);
        // Waits one second and expects nothing. unsubscribe cleared the watcher's running flag,
        // which is checked before notifying.
        assertEquals(null, notified.poll(1, TimeUnit.SECONDS));
    }

    @Test
    public void destroyUnregistersWhatItRegistered() {
        registry.register(provider1);
        registry.destroy();
        assertFalse(registry.isAvailable());
        // A fresh registry on the same address confirms that the agent no longer lists the
        // provider.
        Registry other = new ConsulRegistryFactory().getRegistry(registry.getUrl());
        assertEquals(0, other.lookup(consumer).size());
    }

    @Test
    public void unknownRegistrationCannotBeRemoved() {
        try {
            registry.unregister(provider1);
            fail();
        } catch (RuntimeException e) {
            // Deregistering an id the agent does not know fails with a RuntimeException whose
            // message contains this text.
            assertTrue(e.getMessage(), e.getMessage().contains("Unknown service ID"));
        }
    }

    @Test
    public void unreachableAgentIsUnavailableAndRefusesRegistration() {
        agent.stop();
        assertFalse(registry.isAvailable());
        try {
            registry.register(provider1);
            fail();
        } catch (RuntimeException expected) {
        }
    }

    private List<URL> next() throws InterruptedException {
        // Ten seconds leaves room for a blocking query of up to five seconds plus a retry delay.
        List<URL> urls = notified.poll(10, TimeUnit.SECONDS);
        if (urls == null) {
            fail("not notified");
        }
        return urls;
    }
}
