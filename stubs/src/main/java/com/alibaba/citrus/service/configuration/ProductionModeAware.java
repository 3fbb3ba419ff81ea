/*
 * Stand-in for the host framework: beans told whether the application runs in production mode.
 */
package com.alibaba.citrus.service.configuration;

public interface ProductionModeAware {
    void setProductionMode(boolean productionMode);
}
