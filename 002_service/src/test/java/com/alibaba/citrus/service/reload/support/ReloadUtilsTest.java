/*
 * Checks shouldConfigure on one bean name. Null lists admit it, and an include list must match one
 * of its patterns. A matching exclude wins even over a matching include. An empty include array
 * admits every name, and patterns are trimmed before matching.
 */
package com.alibaba.citrus.service.reload.support;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ReloadUtilsTest {
    @Test
    public void includeAndExcludeRules() {
        assertTrue(ReloadUtils.shouldConfigure("userService", null, null));
        assertTrue(ReloadUtils.shouldConfigure("userService", new String[] { "order*", "user*" }, null));
        assertFalse(ReloadUtils.shouldConfigure("userService", new String[] { "order*" }, null));
        assertFalse(ReloadUtils.shouldConfigure("userService", null, new String[] { "*Service" }));
        assertFalse(ReloadUtils.shouldConfigure("userService", new String[] { "user*" }, new String[] { "userService" }));
        assertTrue(ReloadUtils.shouldConfigure("userService", new String[0], new String[] { " order* " }));
    }
}
