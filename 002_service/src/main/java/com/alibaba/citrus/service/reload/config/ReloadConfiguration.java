package com.alibaba.citrus.service.reload.config;

import com.alibaba.citrus.webx.context.WebxApplicationContext;

import java.io.File;

import org.springframework.core.io.Resource;

/**
 * One watched configuration: a main file plus its imported files, checked for changes and reloaded
 * into a Webx application context.
 */
public interface ReloadConfiguration {
    
    /**
     *  å éçå¯¼å¥æä»¶ 
     * @param file
     */
    public void addImportFile(File file);
    
    /**
     * è·å å¯ä»¥ ç´æ¥è®¿é®åºç¨çApplicationContext 
     * @return
     */
    public WebxApplicationContext getWebXApplicationContext();
    
    /**
     * æ¯å¦åçäºæä»¶åå 
     * @return æææä»¶åç§°ï¼å«ä¸»ï¼ åä¸ªæä»¶ï¼æ°ç»ï¼ å¦æè¿åäº ç»æï¼åæ»æ¯è¿åï¼ æ°ç»äº ï¼  å¨è°æ¨¡å¼ä¸è¬æå°åºæ¥ ï¼æ¹ä¾¿ç¨æ·ä¸é¢å¤æ»å¥ æºå¨å°±å¯ä»¥äºç
     */
    public boolean hasChange();
    
    /**
     * éæ°è½½å¥éç½®ï¼ å¦æè®¾ç½®æ éçº æ°
     */
    public void reload() throws Exception ;
    
    /**
     * ä»¥æä»¶æ¹å¼è¿åé ç½®èµæº
     * @return
     */
    public Resource getConfigAsResource();
    
    /**
     * ä»¥æä»¶æ¹å¼è¿åé ç½®èµæºï¼ å¦æè®¾ç½®ä¸º Resource æ²¡æ File
     * @return
     */
    public File getConfigAsFile();


}
