/*
 * Stand-in for the host framework: the web application's components.
 */
package com.alibaba.citrus.webx;

public interface WebxComponents {
    String[] getComponentNames();

    WebxComponent getComponent(String componentName);

    WebxComponent getDefaultComponent();
}
