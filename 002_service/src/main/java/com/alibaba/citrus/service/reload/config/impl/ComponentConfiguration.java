/*
 * Reload configuration for a component context; both constructors pass straight to
 * AbstractConfiguration, which parses the file, collects its imports and records their timestamps
 * during construction.
 */
package com.alibaba.citrus.service.reload.config.impl;

import com.alibaba.citrus.webx.context.WebxApplicationContext;

import org.springframework.core.io.Resource;

public class ComponentConfiguration extends AbstractConfiguration {

    public ComponentConfiguration(Resource configResource, WebxApplicationContext context,
                                  ConfigurationParams params) throws Exception {
        super(configResource, context, params);
    }

    public ComponentConfiguration(Resource configResource, WebxApplicationContext context)
            throws Exception {
        super(configResource, context);
    }

}
