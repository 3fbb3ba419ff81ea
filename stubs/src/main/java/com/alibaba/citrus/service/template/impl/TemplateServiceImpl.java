/*
 * Stand-in for the host framework's template service: Velocity templates under a folder of the
 * web application, with the tools given in its configuration in every template's context.
 */
package com.alibaba.citrus.service.template.impl;

import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletContext;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.RuntimeConstants;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.web.context.ServletContextAware;

import com.alibaba.citrus.service.template.TemplateContext;
import com.alibaba.citrus.service.template.TemplateException;
import com.alibaba.citrus.service.template.TemplateService;

public class TemplateServiceImpl implements TemplateService, ServletContextAware, InitializingBean {
    private final Map<String, Object> tools = new HashMap<String, Object>();
    private String                    path  = "/templates";
    private ServletContext            servletContext;
    private VelocityEngine            engine;

    public void setPath(String path) {
        this.path = path;
    }

    public void setTools(Map<String, Object> tools) {
        this.tools.putAll(tools);
    }

    public void setServletContext(ServletContext servletContext) {
        this.servletContext = servletContext;
    }

    public void afterPropertiesSet() {
        Properties properties = new Properties();
        properties.setProperty(RuntimeConstants.FILE_RESOURCE_LOADER_PATH, servletContext.getRealPath(path));
        properties.setProperty(RuntimeConstants.INPUT_ENCODING, "UTF-8");
        properties.setProperty(RuntimeConstants.FILE_RESOURCE_LOADER_CACHE, "false");
        engine = new VelocityEngine(properties);
        engine.init();
    }

    public boolean exists(String templateName) {
        return engine.resourceExists(templateName);
    }

    public void writeTo(String templateName, TemplateContext context, Writer writer) throws TemplateException,
            IOException {
        VelocityContext velocityContext = new VelocityContext(new HashMap<String, Object>(tools));
        for (String key : context.keySet()) {
            velocityContext.put(key, context.get(key));
        }
        try {
            engine.mergeTemplate(templateName, "UTF-8", velocityContext, writer);
        } catch (RuntimeException e) {
            throw new TemplateException("Render " + templateName + " failed", e);
        }
    }
}
