/*
 * Polls each resolver's listen paths for class files and reloads them as module beans. Each path
 * gets an observer with a ClassFileCollector. The first check of a path only creates them, fixing
 * its baseline. Each later check runs the observer, hands every new or changed class file to the
 * resolver, and registers the loaded class under the module's bean name.
 */
package com.alibaba.citrus.service.reload.support;

import com.alibaba.citrus.service.moduleloader.impl.factory.ReloadModuleInfo;
import com.alibaba.citrus.service.reload.module.FilesystemAlterationObserver;
import com.alibaba.citrus.service.reload.module.ReloadConfigResolver;
import com.alibaba.citrus.service.reload.module.impl.DefaultFilesystemAlterationObserver;
import com.alibaba.citrus.service.reload.module.impl.FilesystemAlterationListenerAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.support.RootBeanDefinition;

/**
 * 监听模块的class目录，新建或修改的模块类在新的类加载器中载入，替换模块在Bean工厂中的定义
 */
public class ModuleReloadManager {
    private static final Logger                             logger    = LoggerFactory.getLogger(ModuleReloadManager.class);

    private final List<ReloadConfigResolver>                resolvers;
    private final ReloadabledClassEditor                    classEditor;
    /**
     * One collector per listened path, created on that path's first check and kept for later
     * checks.
     */
    private final Map<String, ClassFileCollector>           collectors = new HashMap<String, ClassFileCollector>();

    public ModuleReloadManager(List<ReloadConfigResolver> resolvers, ReloadabledClassEditor classEditor) {
        this.resolvers = resolvers;
        this.classEditor = classEditor;
    }

    /**
     * 第一次检查某目录时记下其状态，之后的检查重新载入新建或修改的模块类
     */
    public void checkAndReload() {
        for (ReloadConfigResolver resolver : resolvers) {
            for (String path : resolver.getListenPath()) {
                ClassFileCollector collector = collectors.get(path);
                if (collector == null) {
                    collectors.put(path, new ClassFileCollector(new DefaultFilesystemAlterationObserver(new File(path))));
                    continue;
                }
                // checkAndNotify clears and refills the collector's list, so only files that
                // changed since the previous check are reloaded.
                collector.observer.checkAndNotify();
                for (File file : collector.classFiles) {
                    reload(resolver, file);
                }
            }
        }
    }

    private void reload(ReloadConfigResolver resolver, File file) {
        ReloadModuleInfo moduleInfo = resolver.generateModuleInfo(file);
        // A file that the resolver turns into no module info is skipped.
        if (moduleInfo == null) {
            return;
        }
        try {
            // setAsText then getValue is a two-step use of the shared editor; the lock stops
            // another reload from replacing the value between them.
            synchronized (classEditor) {
                classEditor.setAsText(moduleInfo.getSource());
                resolver.getBeanFactory().registerBeanDefinition(moduleInfo.getBeanName(),
                        new RootBeanDefinition((Class<?>) classEditor.getValue()));
            }
            logger.info("reloaded module class '{}'", moduleInfo.getSource());
        } catch (RuntimeException e) {
            logger.error("reload module class '" + moduleInfo.getSource() + "' failed: " + e.getMessage(), e);
        }
    }

    /**
     * 收集一次检查中新建或修改的class文件
     */
    private static class ClassFileCollector extends FilesystemAlterationListenerAdapter {
        private final FilesystemAlterationObserver observer;
        private final List<File>                   classFiles = new ArrayList<File>();

        ClassFileCollector(FilesystemAlterationObserver observer) {
            this.observer = observer;
            observer.addListener(this);
        }

        @Override
        public void onStart(FilesystemAlterationObserver observer) {
            // Clearing at the start of each check keeps files from earlier checks from being
            // reloaded again.
            classFiles.clear();
        }

        @Override
        public void onFileCreate(File file) {
            // Creations are handled like changes; deletions are not overridden here, so removed
            // classes are never collected.
            onFileChange(file);
        }

        @Override
        public void onFileChange(File file) {
            if (file.getName().endsWith(".class")) {
                classFiles.add(file);
            }
        }
    }
}
