/*
 * Contract for a reload monitor: it is given an interval and a list of reload configurations to
 * watch, then started.
 */
package com.alibaba.citrus.service.reload;

import com.alibaba.citrus.service.reload.config.ReloadConfiguration;

import java.util.List;

/**
 * ç¨æ¥çå¬éç½®æä»¶åå³æ¶éè¦ æ­¤æå¡ä¸åè½ ä»¥åä¼éå é¤
 * 
 * 
 */
public interface ReloadMonitorService {

    public void setInterval(Long interval);

    /**
     * éç½®éç½® æºå¨éç½®æä»¶
     * @param conf
     */
    public void setConfigurations(List<ReloadConfiguration> conf);

    public void start();

}
