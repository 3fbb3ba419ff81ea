/*
 * Reloads every configuration in the list whose files report a change, logging the file first. Any
 * exception from a reload is logged with its stack trace and then swallowed, so one broken
 * configuration never stops the loop. The list is kept exactly as it was passed to the
 * constructor.
 */
package com.alibaba.citrus.service.reload.support;

import com.alibaba.citrus.service.reload.config.ReloadConfiguration;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 检查配置文件的变化，重新配置有变化的配置中的单例Bean
 */
public class ReloadManager {
    private static final Logger             logger = LoggerFactory.getLogger(ReloadManager.class);

    private final List<ReloadConfiguration> configurations;

    public ReloadManager(List<ReloadConfiguration> configurations) {
        this.configurations = configurations;
    }

    /**
     * 一个配置重新载入失败时记录日志，其余配置照常检查
     */
    public void checkAndConfigureSingletonBean() {
        for (ReloadConfiguration configuration : configurations) {
            // hasChange is asked before anything else, so configurations that have not changed are
            // skipped without logging or reloading.
            if (!configuration.hasChange()) {
                continue;
            }
            try {
                logger.info("reloading '{}'", configuration.getConfigAsFile());
                configuration.reload();
            } catch (Exception e) {
                logger.error("reload '" + configuration.getConfigAsFile() + "' failed: " + e.getMessage(), e);
            }
        }
    }
}
