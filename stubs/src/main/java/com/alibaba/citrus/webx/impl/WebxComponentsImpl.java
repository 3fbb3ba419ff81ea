/*
 * Stand-in for the host framework: the components of the web application, by name, with the
 * default one.
 */
package com.alibaba.citrus.webx.impl;

import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.citrus.webx.WebxComponent;
import com.alibaba.citrus.webx.WebxComponents;
import com.alibaba.citrus.webx.context.WebxComponentContext;

public class WebxComponentsImpl implements WebxComponents {
    private final Map<String, WebxComponentImpl> components = new LinkedHashMap<String, WebxComponentImpl>();
    private final String                         defaultComponentName;

    public WebxComponentsImpl(String[] names, String defaultComponentName) {
        for (String name : names) {
            components.put(name, new WebxComponentImpl(name));
        }
        this.defaultComponentName = defaultComponentName;
    }

    public String[] getComponentNames() {
        return components.keySet().toArray(new String[components.size()]);
    }

    public WebxComponentImpl getComponent(String componentName) {
        return components.get(componentName);
    }

    public WebxComponentImpl getDefaultComponent() {
        return defaultComponentName == null ? null : components.get(defaultComponentName);
    }

    public static class WebxComponentImpl implements WebxComponent {
        private final String         name;
        private WebxComponentContext context;

        WebxComponentImpl(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public WebxComponentContext getApplicationContext() {
            return context;
        }

        public void setApplicationContext(WebxComponentContext context) {
            this.context = context;
        }
    }
}
