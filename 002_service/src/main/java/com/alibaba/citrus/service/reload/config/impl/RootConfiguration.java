/*
 * Reload configuration for the root context; it adds no behaviour, so construction parses the main
 * file and records timestamps exactly as AbstractConfiguration does.
 */
package com.alibaba.citrus.service.reload.config.impl;

import com.alibaba.citrus.webx.context.WebxApplicationContext;

import org.springframework.core.io.Resource;

public class RootConfiguration extends AbstractConfiguration {

	public RootConfiguration(Resource configResource, WebxApplicationContext context,
			ConfigurationParams params) throws Exception {
		super(configResource, context, params);
	}
	public RootConfiguration(Resource configResource, WebxApplicationContext context) throws Exception {
		super(configResource, context);
	}
	

}
