/*
 * Parses the main XML file for top-level import elements, records the last-modified time of the
 * main file and each import, and on reload copies rebuilt bean definitions into the live Spring
 * factory. AbstractConfiguration creates one helper and calls process from its constructor.
 * hasChange compares current timestamps with the recorded ones and caches the result in
 * modifyFiles until the next recording clears it. reload re-runs process and then reconfigures
 * beans in two passes: property-resource-configurer definitions with the name filter ignored, then
 * the definitions from getBeanDefinitions, filtered by the include and exclude lists.
 */
package com.alibaba.citrus.service.reload.config.impl;

import com.alibaba.citrus.service.reload.support.BeanDefinitionInfo;
import com.alibaba.citrus.service.reload.support.BeanFactoryUtils;
import com.alibaba.citrus.service.reload.support.ReloadUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.beans.factory.xml.DefaultDocumentLoader;
import org.springframework.beans.factory.xml.DocumentLoader;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.ResourcePatternUtils;
import org.springframework.util.ReflectionUtils;
import org.springframework.util.StringUtils;
import org.springframework.util.SystemPropertyUtils;
import org.springframework.util.xml.DomUtils;
import org.springframework.util.xml.XmlValidationModeDetector;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Configuration ä»£çåºç¡ç±»
 * 
 */
class ConfigurationHelper {

    /**
     * The owning configuration; its configFile, configResource, importFiles, fileModifyMap and
     * params are read and changed here directly.
     */
    private final AbstractConfiguration conf;

    public ConfigurationHelper(AbstractConfiguration conf) {
        this.conf = conf;
    }

    /**
     * recordXmlFile sits in finally, so timestamps are stored even when parsing throws; the files
     * as they are then count as unchanged, and hasChange stays false until one is modified again.
     */
    public void process() throws Exception {
        try {
            processXmlFile();
        } finally {
            recordXmlFile();
        }
    }

    /**
     * è®°å½ File ä¿®æ¹é
     */
    void recordXmlFile() {
        // ä¸»æä»¶
        File mainFile = conf.configFile;
        // Example: the main file is stamped 1000 here and later modified at 2000, so
        // getModifyFiles reports it. A missing file records lastModified 0.
        conf.fileModifyMap.put(mainFile, mainFile.lastModified());

        // å¯¼å¥æä»¶
        for (File importFile : conf.importFiles) {
            conf.fileModifyMap.put(importFile, importFile.lastModified());
        }

        // æ¸é¤ä¿®æ¹è®°å½
        modifyFiles = null;
    }

    private void processXmlFile() throws Exception {
        // Both collections are rebuilt from scratch, so an import removed from the XML stops being
        // tracked; only recordXmlFile refills the map.
        conf.importFiles.clear();
        conf.fileModifyMap.clear();
        DocumentLoader documentLoader = new DefaultDocumentLoader();
        // The stream is closed in the finally below whatever the parse does.
        InputStream inputStream = new FileInputStream(this.conf.configFile);
        InputSource inputSource = new InputSource(inputStream);
        try {
            // No validation and namespace-aware parsing, so getNamespaceURI below is populated.
            Document doc = documentLoader.loadDocument(inputSource, null, null,
                    XmlValidationModeDetector.VALIDATION_NONE, true);
            Element root = doc.getDocumentElement();

            // Only direct children of the root are scanned and imported files are never parsed, so
            // an import inside an imported file is not tracked.
            NodeList nl = root.getChildNodes();
            for (int i = 0; i < nl.getLength(); i++) {
                Node node = nl.item(i);
                if (node instanceof Element) {
                    Element ele = (Element) node;
                    String namespaceUri = ele.getNamespaceURI();
                    if (ReloadUtils.isDefaultNamespace(namespaceUri)
                            && DomUtils.nodeNameEquals(ele, "import")) {
                        String location = ele.getAttribute("resource");
                        // Imports with a missing or blank resource attribute are skipped.
                        if (!StringUtils.hasText(location))
                            continue;
                        // ${...} placeholders are resolved from system properties before the
                        // location is classified.
                        location = SystemPropertyUtils.resolvePlaceholders(location);
                        // URL-style locations, classpath: prefixes included, are resolved through
                        // the application context; anything else is resolved relative to the main
                        // configuration resource.
                        if (ResourcePatternUtils.isUrl(location)) {
                            // import WebXTemplatæä»¶
                            Resource res = conf.getWebXApplicationContext().getResource(location);
                            // getFile throws rather than returning null for a resource that is not
                            // on the file system, so such an import aborts the parse; only
                            // existing file-backed resources are tracked.
                            if (res != null && res.exists() && res.getFile() != null) {
                                conf.addImportFile(res.getFile());
                            }
                        } else {
                            // import ClassPathResource
                            Resource res = this.conf.configResource.createRelative(location);
                            if (res != null && res.exists() && res.getFile() != null) {

                                conf.addImportFile(res.getFile());
                            }
                        }
                    }
                }
            }

        } finally {
            inputStream.close();
        }

    }

    /**
     * A non-empty cached list answers true without touching the disk, so once a change is seen
     * hasChange stays true until recordXmlFile clears the cache through process or reload; an
     * empty result is rescanned on the next call.
     */
    public boolean hasChange() {
        if (modifyFiles != null && modifyFiles.length > 0) {
            return true;
        } else {
            modifyFiles = getModifyFiles();
            return modifyFiles.length != 0;
        }
    }

    /**
     * Null until the first hasChange and again after each recordXmlFile; otherwise holds the last
     * getModifyFiles result.
     */
    private File[] modifyFiles;

    public File[] getModifyFiles() {
        List<File> files = new ArrayList<File>();
        for (File file : conf.fileModifyMap.keySet()) {
            // A deleted file counts as changed and is dropped from importFiles, but it stays in
            // fileModifyMap until processXmlFile clears the map, so every scan reports it until
            // then.
            if (!file.exists()) {
                files.add(file);
                conf.importFiles.remove(file);
                continue;
            }

            long lastModified = file.lastModified();
            long recordedModified = conf.fileModifyMap.get(file);
            // Only a strictly later time counts; a file restored with an older timestamp is not
            // reported.
            if (lastModified > recordedModified) {
                files.add(file);

            }
        }
        return files.toArray(new File[0]);
    }

    /**
     * æ æ½åº¦éè½½é ç½®æ°æ®.....
     * <p/>
     * æ°çæ½åº¦éè½½æºå¶: (1)è¯å«ä¸åå®¹é»è¾ åªåå¯¹åºç Bean Module Component Å¨Servlet Å¨ ç­... (2)ç ´ååå (3)æ¹åè£æ³: ä½¿ç¨æ²¡æä»»ä½å ³èå³ç³»çå® ¹å¨éæ° getBean
     */
    public void reload() throws Exception {
        // process runs first so the import list and recorded times match the file being applied;
        // they stay recorded even if the bean reconfiguration below throws.
        process();
        configureWholeWebx3service();
    }

    /**
     * æ´ä¸ªWebX3æå¡ éç½®
     * 
     * @throws Exception
     */
    private void configureWholeWebx3service() throws Exception {
        // The cast expects the context's bean factory to be a DefaultListableBeanFactory; any
        // other type ends the reload with a ClassCastException.
        DefaultListableBeanFactory factory = (DefaultListableBeanFactory) conf
                .getWebXApplicationContext().getBeanFactory();
        // ä¸´æ¶æå»º Bean å·¥åä¸­çæ°æ®ç¨äºæ´æ°
        DefaultListableBeanFactory newFactory = BeanFactoryUtils.generateFactory(conf, factory);

        // The live factory's private definition maps are reached by reflection so that entries can
        // be replaced in place; findField also searches superclasses.
        Field field = ReflectionUtils.findField(DefaultListableBeanFactory.class,
                "beanDefinitionMap");
        ReflectionUtils.makeAccessible(field);
        Map beanDefinitionMap = (Map) field.get(factory);

        Field mergedField = ReflectionUtils.findField(DefaultListableBeanFactory.class,
                "mergedBeanDefinitions");
        ReflectionUtils.makeAccessible(mergedField);
        Map mergedBeanDefinitionMap = (Map) mergedField.get(factory);

        // éæ°éç½® BeanFactoryPostProcessor
        List<BeanDefinitionInfo> propertyResourceConfigurerBeanDefinitions = BeanFactoryUtils
                .getPropertyResourceConfigurerBeanDefinitions(newFactory);
        // Configurer definitions are swapped in first, with the name filter bypassed, so the
        // post-processors applied next already see them.
        if (propertyResourceConfigurerBeanDefinitions != null) {
            reconfig(factory, beanDefinitionMap, mergedBeanDefinitionMap,
                    propertyResourceConfigurerBeanDefinitions, true);
        }

        // Runs between the two passes, so the general definitions are read from newFactory only
        // after the post-processors have been applied.
        BeanFactoryUtils.applyBeanFactoryPostProcessors(newFactory, factory);

        // éæ°éç½® å¶ä»æé Bean
        List<BeanDefinitionInfo> beanDefinitions = BeanFactoryUtils
                .getBeanDefinitions(newFactory);
        reconfig(factory, beanDefinitionMap, mergedBeanDefinitionMap, beanDefinitions, false);

    }

    /**
     * æé reload é ç½®
     * 
     * @param factory
     * @param beanDefinitionMap
     * @param mergedBeanDefinitionMap
     * @param beanDefinitionInfos
     * @param beanNameFilterIgnored
     *            ç±äº BeanFactoryPostProcessor åªè½éç½®ä¸è¬ç Bean
     */
    @SuppressWarnings("unchecked")
    private void reconfig(DefaultListableBeanFactory factory, Map beanDefinitionMap,
                          Map mergedBeanDefinitionMap,
                          List<BeanDefinitionInfo> beanDefinitionInfos,
                          boolean beanNameFilterIgnored) {
        // æéè£è½½ï¼æ¬æ¬¡éè¦éç½®ç has Bean Name

        List<String> beanNames = new ArrayList<String>();

        for (BeanDefinitionInfo beanDefinitionInfo : beanDefinitionInfos) {
            String beanName = beanDefinitionInfo.getName();

            // BeanFactoryPostProcessor ç½®æ¢æ¹å¼
            if (beanNameFilterIgnored
                    || ReloadUtils.shouldConfigure(beanName, conf.params.getIncludeServices(), conf.params.getExcludeServices())) {

                beanNames.add(beanName);

                BeanDefinition newBeanDefinition = beanDefinitionInfo.getBeanDefinition();

                BeanDefinition beanDefinition = (BeanDefinition) beanDefinitionMap.get(beanName);

                // A name not yet in the live factory is added straight to the map; a changed one
                // replaces the old definition and drops its cached merged form, so Spring
                // re-merges from the new definition the next time it is needed.
                if (beanDefinition == null) {
                    beanDefinitionMap.put(beanName, newBeanDefinition);
                } else {
                    // Definitions that ReloadUtils.equals judges unchanged keep both the old
                    // definition and its merged cache, but their names are still collected and
                    // their beans reconfigured below.
                    if (!ReloadUtils.equals(beanDefinition, newBeanDefinition)) {
                        beanDefinitionMap.put(beanName, newBeanDefinition);
                        mergedBeanDefinitionMap.remove(beanName);
                    }
                }
            }

        }

        // éæ°éç½®å¯¹åºç­ç BeanName
        factory.preInstantiateSingletons();

        // Each collected name has its existing singleton looked up and passed through
        // ReloadUtils.unwrapAdvisedBean; singletons that did not exist yet were created by
        // preInstantiateSingletons just above.
        for (String beanName : beanNames) {

            Object bean = factory.getSingleton(beanName);
            bean = ReloadUtils.unwrapAdvisedBean(bean);

            // Prototype and not yet created lazy beans have no instance; they are built from the
            // new definition when next asked for.
            if (bean != null) {
                // configureBean applies the live factory's current definition for that name,
                // including properties and initialization callbacks, to the existing instance
                // instead of creating a new one.
                factory.configureBean(bean, beanName);
            }

        }

    }

}
