/*
 * Stand-in for the host framework: the root context, read from /WEB-INF/webx.xml.
 */
package com.alibaba.citrus.webx.context;

public class WebxComponentsContext extends WebxApplicationContext {
}
