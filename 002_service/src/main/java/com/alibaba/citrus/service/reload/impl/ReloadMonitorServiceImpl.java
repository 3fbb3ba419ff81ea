/*
 * Watches configuration and module class files outside production mode and reloads what changed on
 * a background daemon thread. Each ContextRefreshedEvent adds a RootConfiguration or
 * ComponentConfiguration, built from the first config location of that context. It also adds a
 * DefaultReloadConfigResolver when the resolver finds directories to listen on. Once
 * configurations exist for the root context plus every component, one ReloadBeanThread starts.
 * Each pass, after sleeping for the interval, it asks ReloadManager and then ModuleReloadManager
 * to check and reload.
 */
package com.alibaba.citrus.service.reload.impl;

import com.alibaba.citrus.service.configuration.ProductionModeAware;
import com.alibaba.citrus.service.reload.ReloadMonitorService;
import com.alibaba.citrus.service.reload.config.ReloadConfiguration;
import com.alibaba.citrus.service.reload.config.impl.ComponentConfiguration;
import com.alibaba.citrus.service.reload.config.impl.ConfigurationParams;
import com.alibaba.citrus.service.reload.config.impl.RootConfiguration;
import com.alibaba.citrus.service.reload.module.ReloadConfigResolver;
import com.alibaba.citrus.service.reload.module.impl.DefaultReloadConfigResolver;
import com.alibaba.citrus.service.reload.support.ModuleReloadManager;
import com.alibaba.citrus.service.reload.support.ReloadManager;
import com.alibaba.citrus.service.reload.support.ReloadabledClassEditor;
import com.alibaba.citrus.webx.WebxComponents;
import com.alibaba.citrus.webx.context.WebxApplicationContext;
import com.alibaba.citrus.webx.context.WebxComponentContext;
import com.alibaba.citrus.webx.context.WebxComponentsContext;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;

/**
 * Receives every published application event but acts only on context refreshes. Once
 * productionMode is set through ProductionModeAware, the whole mechanism is off.
 */
public class ReloadMonitorServiceImpl implements ReloadMonitorService, ApplicationListener, ProductionModeAware {

    /**
     * Used only to count component names, which decides when enough configurations exist to start
     * polling.
     */
    @Autowired
    private WebxComponents                          webxComponents;
    // The polling thread iterates both lists while later refresh events still add to them.
    private List<ReloadConfiguration>               reloadConfigurations = new CopyOnWriteArrayList<ReloadConfiguration>();
    private List<ReloadConfigResolver>              configResolvers      = new CopyOnWriteArrayList<ReloadConfigResolver>();
    /**
     * One editor instance, handed to the ModuleReloadManager of the polling thread.
     */
    private final ReloadabledClassEditor            propertyEditor       = new ReloadabledClassEditor();

    /**
     * Polling period in seconds. Null, zero or a negative value leaves the thread at its
     * one-second default.
     */
    private Long                                    interval;
    private String[]                                includeServices;
    private String[]                                excludeServices;
    private boolean                                 productionMode;
    /**
     * Set before start() is called, so later refresh events never launch a second polling thread.
     */
    private boolean                                 started;

    public WebxComponents getWebxComponents() {
        return webxComponents;
    }

    public void setWebxComponents(WebxComponents webxComponents) {
        this.webxComponents = webxComponents;
    }

    public List<ReloadConfiguration> getReloadConfigurations() {
        return reloadConfigurations;
    }

    /**
     * Replaces the shared list. A replacement list must allow iteration while elements are added,
     * as the default copy-on-write list does. A thread already running keeps the list it was given
     * when it was built.
     */
    public void setReloadConfigurations(List<ReloadConfiguration> reloadConfigurations) {
        this.reloadConfigurations = reloadConfigurations;
    }

    public String[] getIncludeServices() {
        return includeServices;
    }

    public void setIncludeServices(String[] includeServices) {
        this.includeServices = includeServices;
    }

    public String[] getExcludeServices() {
        return excludeServices;
    }

    public void setExcludeServices(String[] excludeServices) {
        this.excludeServices = excludeServices;
    }

    public Long getInterval() {
        return interval;
    }

    public void setInterval(Long delay) {
        this.interval = delay;
    }

    public void onApplicationEvent(ApplicationEvent event) {
        // 生产模式下不启用热加载
        if (productionMode) {
            return;
        }
        try {
            // The two type checks are independent. A refreshed context of neither kind adds no
            // configuration but still gets a resolver below.
            if (event instanceof ContextRefreshedEvent) {
                ApplicationContext ac = ((ContextRefreshedEvent) event).getApplicationContext();
                if (ac instanceof WebxComponentsContext) {
                    reloadConfigurations.add(createRootConfiguration((WebxComponentsContext) ac));
                }
                if (ac instanceof WebxComponentContext) {
                    reloadConfigurations.add(createComponentConfiguration((WebxComponentContext) ac));
                }
                // The root context plus one per component name; start() runs once, when the count
                // first meets this, and refresh events arriving later start no other thread.
                if (!started && reloadConfigurations.size() >= webxComponents.getComponentNames().length + 1) {
                    started = true;
                    start();
                }
                // Each refreshed context gets its own resolver, autowired from that context's bean
                // factory, which supplies its ModuleLoaderService. The resolver is handed the
                // factory before init(), because init() reads the module factories to find the
                // class path and packages. Every refreshed context is expected to be a
                // WebxApplicationContext.
                ReloadConfigResolver configResolver = new DefaultReloadConfigResolver();
                ((WebxApplicationContext) ac).getBeanFactory().autowireBeanProperties(configResolver,
                                                                                      AutowireCapableBeanFactory.AUTOWIRE_AUTODETECT,
                                                                                      false);
                configResolver.setBeanFactory(((WebxApplicationContext) ac).getBeanFactory());
                configResolver.init();
                // Resolvers with no existing directory to watch are not kept.
                if (configResolver.getListenPath() != null && configResolver.getListenPath().size() > 0) {
                    configResolvers.add(configResolver);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }

    }

    public void start() {
        // Each call creates and starts a new thread. onApplicationEvent calls it at most once.
        new ReloadBeanThread(this, interval).start();
    }

    public void setConfigurations(List<ReloadConfiguration> reloadConfigurations) {
        this.reloadConfigurations = reloadConfigurations;
    }

    private RootConfiguration createRootConfiguration(WebxComponentsContext context) throws Exception {
        // Only the first configured location is watched, and an empty location array throws
        // ArrayIndexOutOfBoundsException.
        String location = context.getConfigLocations()[0];
        return new RootConfiguration(context.getResource(location), context, new ConfigurationParams(
                                                                                                     includeServices,
                                                                                                     excludeServices));
    }

    private ComponentConfiguration createComponentConfiguration(WebxComponentContext context) throws Exception {
        String location = context.getConfigLocations()[0];
        return new ComponentConfiguration(context.getResource(location), context, new ConfigurationParams(
                                                                                                          includeServices,
                                                                                                          excludeServices));
    }

    /**
     * Inner class, so its constructor reads the enclosing service's lists and property editor
     * through ReloadMonitorServiceImpl.this.
     */
    class ReloadBeanThread extends Thread {

        public static final long               DEFAULT_DELAY = 1000L;

        /** 延时。 */
        protected long                         delay         = DEFAULT_DELAY;

        /** 停止标记。 */
        boolean                                interrupted   = false;

        private final ReloadManager            reloadManager;
        private final ModuleReloadManager      moduleReloadManager;

        /**
         * 创建一个监听线程，使用默认的延时时间。
         */
        public ReloadBeanThread(ReloadMonitorServiceImpl reloadService) {
            this(reloadService, null);
        }

        /**
         * 创建一个监听线程。
         * 
         * @param delay 延时时间
         */
        public ReloadBeanThread(ReloadMonitorServiceImpl reloadMonitorServiceImpl, Long delay) {
            setName("reload-service-thread");
            setDaemon(true);

            // The interval is in seconds and is converted to milliseconds, so 5 becomes 5000 ms.
            // Null, zero or a negative value keeps the 1000 ms default.
            if (delay != null && delay > 0) {
                this.delay = delay * 1000;
            }

            // Both managers are built once, from the list references current when the thread is
            // created.
            this.reloadManager = new ReloadManager(ReloadMonitorServiceImpl.this.reloadConfigurations);
            this.moduleReloadManager = new ModuleReloadManager(ReloadMonitorServiceImpl.this.configResolvers,
                                                               propertyEditor);
        }

        /** 不断循环，检查文件的变化。 */
        @Override
        public void run() {
            while (!interrupted) {
                try {
                    Thread.sleep(delay);
                } catch (InterruptedException e) {
                }

                // An interrupt during sleep is swallowed by the catch above, which clears the
                // interrupt status. So the loop only ends here when the interrupt arrives after
                // sleep returns.
                if (Thread.interrupted()) {
                    break;
                }

                // Configuration beans are checked before modules on each pass. An exception thrown
                // here is not caught and ends the thread.
                reloadManager.checkAndConfigureSingletonBean();
                moduleReloadManager.checkAndReload();
            }
        }
    }

    /**
     * Takes effect only for refresh events handled after it is set, because each event checks the
     * flag.
     */
    public void setProductionMode(boolean productionMode) {
        this.productionMode = productionMode;
    }
}
