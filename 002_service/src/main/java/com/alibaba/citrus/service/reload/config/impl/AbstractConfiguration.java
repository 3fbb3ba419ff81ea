/*
 * Base for reload configurations: it resolves the watched XML file from a Spring resource, then
 * builds a ConfigurationHelper that parses it for imports and records file timestamps, all inside
 * the constructor. hasChange and reload just delegate to that helper, which reads and changes this
 * object's protected fields directly. A configuration is therefore ready to be checked as soon as
 * its constructor returns, and construction fails if the file cannot be resolved or read.
 */
package com.alibaba.citrus.service.reload.config.impl;

import com.alibaba.citrus.service.reload.config.ReloadConfiguration;
import com.alibaba.citrus.util.StringUtil;
import com.alibaba.citrus.webx.context.WebxApplicationContext;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;

public abstract class AbstractConfiguration implements ReloadConfiguration {
    private static Logger logger               = LoggerFactory
                                                       .getLogger(AbstractConfiguration.class);
    /**
     * Not final: initMainFile replaces a jndi resource with a FileSystemResource, so that relative
     * imports resolve on disk.
     */
    protected Resource    configResource;
    /**
     * The main file whose timestamp is watched; only initMainFile sets it.
     */
    protected File        configFile;
    protected final ConfigurationHelper configurationHelper;

    /**
     * Files named by top-level import elements; the list is refilled on each process, and
     * getModifyFiles drops deleted files from it.
     */
    protected final List<File> importFiles = new ArrayList<File>();

    /** åä»¶å¯¹åºç ii æä»¶åå¯¹åºçä¿®æ¹æ¶é´ */
    protected final Map<File, Long> fileModifyMap = new HashMap<File, Long>();

    private WebxApplicationContext context;
    
    protected final ConfigurationParams params;
    
    public AbstractConfiguration(Resource configResource, WebxApplicationContext context)
            throws Exception {
        // Empty params: no include or exclude list, so a reload configures every bean.
        this(configResource, context, new ConfigurationParams(null, null));
    }

    public AbstractConfiguration(Resource configResource, WebxApplicationContext context,
                                 ConfigurationParams params) throws Exception {
        
        // context is set before initMainFile, which needs its servlet context for jndi URLs, and
        // params is set before the helper, whose reload reads them.
        this.configResource = configResource;
        this.context = context;
    	this.params = params;

        // Must run before the helper is built, because parsing reads configFile and
        // configResource.
        initMainFile(configResource);

        configurationHelper = new ConfigurationHelper(this);

        configurationHelper.process();
    }


    /**
     * For jndi URLs the host and context path are stripped and the rest is mapped to a disk path.
     * For example, jndi:/localhost/app/WEB-INF/webx.xml has an empty host, so the else branch
     * turns path /localhost/app/WEB-INF/webx.xml with context path /app into /WEB-INF/webx.xml,
     * which getRealPath then maps.
     */
    private void initMainFile(Resource configResource) throws IOException {
        URL url = this.configResource.getURL();
        String path = url.getPath();
        // WebX3-Web
        if (url.getProtocol().equalsIgnoreCase("jndi")) {
            String host = StringUtil.trimToNull(url.getHost());
            String contextPath = context.getServletContext().getContextPath();
            if (host != null) {
                path = path.replace("/" + host + contextPath, "");
            } else {
                path = path.replace("/localhost" + contextPath, "");
                path = path.replace("/127.0.0.1" + contextPath, "");
            }
            path = context.getServletContext().getRealPath(path);
            logger.info("watching config file :'{}'", path);
            this.configFile = new File(path);

            this.configResource = new FileSystemResource(configFile);
        } else {
            // Other protocols must resolve to a file; otherwise getFile throws and the constructor
            // fails.
            this.configFile = configResource.getFile();
        }

    }

    @Override
    public void addImportFile(File file) {
        // Called by the helper while it parses; duplicates are not filtered.
        importFiles.add(file);
    }

    @Override
    public WebxApplicationContext getWebXApplicationContext() {
        return this.context;
    }

    @Override
    public boolean hasChange() {
        return configurationHelper.hasChange();
    }

    @Override
    public void reload() throws Exception {
        configurationHelper.reload();
    }

    @Override
    public File getConfigAsFile() {
        return this.configFile;
    }

    @Override
    public Resource getConfigAsResource() {
        return this.configResource;
    }

}
