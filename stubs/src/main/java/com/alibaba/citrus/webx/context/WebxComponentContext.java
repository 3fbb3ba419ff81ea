/*
 * Stand-in for the host framework: a component's context, read from /WEB-INF/webx-<name>.xml,
 * whose parent is the root context.
 */
package com.alibaba.citrus.webx.context;

import com.alibaba.citrus.webx.WebxComponent;

public class WebxComponentContext extends WebxApplicationContext {
    private WebxComponent component;

    public WebxComponent getWebxComponent() {
        return component;
    }

    public void setWebxComponent(WebxComponent component) {
        this.component = component;
    }
}
