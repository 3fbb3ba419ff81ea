/*
 * Helps reload configuration beside a running bean factory. generateFactory reads the
 * configuration into a new factory, and the two getters split its definitions into property
 * resource configurers and all others. applyBeanFactoryPostProcessors lets the running factory's
 * configurers rewrite the new definitions. The getters and the post-processing work only on
 * definitions already loaded by generateFactory, so it comes first.
 */
package com.alibaba.citrus.service.reload.support;

import com.alibaba.citrus.service.reload.config.ReloadConfiguration;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.config.PropertyResourceConfigurer;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.util.ClassUtils;

/**
 * 重新读取配置文件得到的Bean工厂，及其中的Bean定义
 */
public class BeanFactoryUtils {

    /**
     * 在运行中的工厂旁，读入配置文件（及其导入的文件）到一个新的Bean工厂
     */
    public static DefaultListableBeanFactory generateFactory(ReloadConfiguration conf,
                                                             DefaultListableBeanFactory factory) {
        // The new factory shares the running one's parent, so references to parent beans resolve,
        // but it holds none of the running factory's own definitions.
        DefaultListableBeanFactory newFactory = new DefaultListableBeanFactory(factory.getParentBeanFactory());
        // The same class loader makes class names in the reread configuration resolve to the
        // classes already loaded.
        newFactory.setBeanClassLoader(factory.getBeanClassLoader());
        XmlBeanDefinitionReader reader = new XmlBeanDefinitionReader(newFactory);
        // Resources, including imported files, are resolved by the web application context, as in
        // the running application.
        reader.setResourceLoader(conf.getWebXApplicationContext());
        reader.loadBeanDefinitions(conf.getConfigAsResource());
        return newFactory;
    }

    /**
     * 新工厂中的属性配置器（如占位符配置器）
     */
    public static List<BeanDefinitionInfo> getPropertyResourceConfigurerBeanDefinitions(DefaultListableBeanFactory newFactory) {
        List<BeanDefinitionInfo> result = new ArrayList<BeanDefinitionInfo>();
        for (String name : newFactory.getBeanDefinitionNames()) {
            if (isPropertyResourceConfigurer(newFactory, name)) {
                result.add(new BeanDefinitionInfo(name, newFactory.getBeanDefinition(name)));
            }
        }
        return result;
    }

    /**
     * 用运行中工厂的属性配置器处理新工厂的Bean定义，解析其中的占位符
     */
    public static void applyBeanFactoryPostProcessors(DefaultListableBeanFactory newFactory,
                                                      DefaultListableBeanFactory factory) {
        // true includes non-singleton configurers; false keeps the lookup from eagerly
        // initialising beans just to learn their type.
        for (PropertyResourceConfigurer configurer : factory.getBeansOfType(PropertyResourceConfigurer.class, true,
                false).values()) {
            configurer.postProcessBeanFactory(newFactory);
        }
    }

    /**
     * 新工厂中属性配置器以外的Bean定义
     */
    public static List<BeanDefinitionInfo> getBeanDefinitions(DefaultListableBeanFactory newFactory) {
        List<BeanDefinitionInfo> result = new ArrayList<BeanDefinitionInfo>();
        for (String name : newFactory.getBeanDefinitionNames()) {
            if (!isPropertyResourceConfigurer(newFactory, name)) {
                result.add(new BeanDefinitionInfo(name, newFactory.getBeanDefinition(name)));
            }
        }
        return result;
    }

    private static boolean isPropertyResourceConfigurer(DefaultListableBeanFactory factory, String name) {
        BeanDefinition definition = factory.getBeanDefinition(name);
        String className = definition.getBeanClassName();
        // A definition without a class name, such as one built by a factory method, counts as not
        // a configurer.
        if (className == null) {
            return false;
        }
        try {
            return PropertyResourceConfigurer.class.isAssignableFrom(ClassUtils.forName(className,
                    factory.getBeanClassLoader()));
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
