/*
 * Stand-in for the host framework's class module factory: finds the classes under package
 * patterns such as com.example.module.* (the segment after the package is the module type, the
 * rest the module name) and registers each as a bean named "module.<type>.<name>", so that a bean
 * definition registered again under that name replaces the module.
 */
package com.alibaba.citrus.service.moduleloader.impl.factory;

import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.support.RootBeanDefinition;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.core.type.classreading.CachingMetadataReaderFactory;
import org.springframework.core.type.classreading.MetadataReaderFactory;

import com.alibaba.citrus.service.moduleloader.ModuleFactory;
import com.alibaba.citrus.service.moduleloader.ModuleLoaderException;
import com.alibaba.citrus.service.moduleloader.impl.ModuleKey;

public class ClassModuleFactory implements ModuleFactory, BeanFactoryAware, InitializingBean {
    private final Map<ModuleKey, String> beanNames = new TreeMap<ModuleKey, String>(
            (a, b) -> a.toString().compareTo(b.toString()));
    private String[]                     packages  = new String[0];
    private BeanFactory                  beanFactory;

    /**
     * The bean name of a module.
     */
    public static String getBeanName(ModuleKey key) {
        return "module." + key.getModuleType() + "." + key.getModuleName();
    }

    public void setPackages(String[] packages) {
        this.packages = packages;
    }

    public void setBeanFactory(BeanFactory beanFactory) {
        this.beanFactory = beanFactory;
    }

    public void afterPropertiesSet() throws IOException, ClassNotFoundException {
        PathMatchingResourcePatternResolver resolver = new PathMatchingResourcePatternResolver();
        MetadataReaderFactory readers = new CachingMetadataReaderFactory(resolver);
        for (String pattern : packages) {
            String prefix = pattern.substring(0, pattern.length() - 2);
            for (Resource resource : resolver.getResources("classpath*:" + prefix.replace('.', '/') + "/*/**/*.class")) {
                String className = readers.getMetadataReader(resource).getClassMetadata().getClassName();
                if (className.contains("$")) {
                    continue;
                }
                String rest = className.substring(prefix.length() + 1);
                ModuleKey key = new ModuleKey(rest.substring(0, rest.indexOf('.')), rest.substring(rest.indexOf('.') + 1));
                RootBeanDefinition definition = new RootBeanDefinition(Class.forName(className, true,
                        resolver.getClassLoader()));
                definition.setAutowireMode(AutowireCapableBeanFactory.AUTOWIRE_NO);
                ((BeanDefinitionRegistry) beanFactory).registerBeanDefinition(getBeanName(key), definition);
                beanNames.put(key, getBeanName(key));
            }
        }
    }

    public Set<String> getModuleTypes() {
        Set<String> types = new TreeSet<String>();
        for (ModuleKey key : beanNames.keySet()) {
            types.add(key.getModuleType());
        }
        return types;
    }

    public Set<String> getModuleNames(String moduleType) {
        Set<String> names = new TreeSet<String>();
        for (ModuleKey key : beanNames.keySet()) {
            if (key.getModuleType().equals(moduleType)) {
                names.add(key.getModuleName());
            }
        }
        return names;
    }

    public Object getModule(String moduleType, String moduleName) throws ModuleLoaderException {
        String beanName = beanNames.get(new ModuleKey(moduleType, moduleName));
        return beanName == null ? null : beanFactory.getBean(beanName);
    }
}
