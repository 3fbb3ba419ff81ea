/*
 * Stand-in for the host framework: a component's context, read from /WEB-INF/webx-<name>.xml,
 * whose parent is the root context.
 */
package com.alibaba.citrus.webx.context;

public class WebxComponentContext extends WebxApplicationContext {
}
