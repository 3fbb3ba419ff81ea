/*
 * Works out, from the module factories of the ModuleLoaderService, which compiled module classes
 * can be reloaded and how their beans are named. init() takes the class-path directory of the
 * first module class that yields one and sets the type template to the first capture group. It
 * then collects each distinct package prefix that comes before a ".<type>." segment, as a
 * "prefix.*" wildcard. getListenPath turns those wildcards into existing directories, and
 * generateModuleInfo maps a class name or class file back to a module key and bean name.
 * moduleLoaderService must be injected before init().
 */
package com.alibaba.citrus.service.reload.module.impl;

import com.alibaba.citrus.service.moduleloader.ModuleFactory;
import com.alibaba.citrus.service.moduleloader.ModuleLoaderService;
import com.alibaba.citrus.service.moduleloader.impl.ModuleKey;
import com.alibaba.citrus.service.moduleloader.impl.ModuleLoaderServiceImpl;
import com.alibaba.citrus.service.moduleloader.impl.factory.ReloadModuleInfo;
import com.alibaba.citrus.service.reload.module.ReloadConfigResolver;
import com.alibaba.citrus.service.reload.support.ReloadUtils;
import com.alibaba.citrus.util.StringUtil;
import com.alibaba.citrus.util.internal.regex.ClassNameWildcardCompiler;
import com.alibaba.citrus.util.internal.regex.MatchResultSubstitution;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.util.StringUtils;

public class DefaultReloadConfigResolver implements ReloadConfigResolver {
    @Autowired
    private ModuleLoaderService moduleLoaderService;
    /**
     * Substitution template, set to "$1" by init(), so the module type is whatever the package
     * wildcard's first capture group matched.
     */
    protected String type;
    protected String classPath;
    protected String[] packages;
    private BeanFactory beanFactory;

    public List<String> getListenPath() {
        List<String> listenPathList = new ArrayList<String>();
        // Returns an empty list, never null, before init() or when no class path or packages were
        // found.
        if (classPath == null || packages == null || packages.length <= 0) {
            return listenPathList;
        }
        for (String aPackage : packages) {
            // Drops the trailing ".*" added by autoGenerateReloadConfig. For example,
            // "com.app.module.*" becomes "com.app.module", then "com/app/module" under classPath.
            String cleanedPackages = aPackage.substring(0, aPackage.length() - 2);
            String listenPath = classPath + File.separator + cleanedPackages.replace(".", File.separator);
            // Packages without an existing directory under the class path are skipped.
            if (new File(listenPath).exists()) {
                listenPathList.add(listenPath);
            }
        }
        return listenPathList;
    }

    public ReloadModuleInfo generateModuleInfo(String className) {
        ReloadModuleInfo moduleInfo = null;
        // Null is returned before init(), when no packages were found, and when no package yields
        // a name.
        if (type == null || packages == null || packages.length <= 0) {
            return moduleInfo;
        }
        for (String aPackage : packages) {
            // Packages are tried in order. The first one that matches with characters left after
            // the match wins.
            Pattern classNamePattern = ClassNameWildcardCompiler.compileClassName(aPackage, ClassNameWildcardCompiler.MATCH_PREFIX);
            Matcher matcher = classNamePattern.matcher(className);
            if (matcher.find()) {
                MatchResultSubstitution subs = new MatchResultSubstitution(matcher);
                // end()+1 skips the dot after the matched part. If nothing follows it, this
                // package gives no name and the next one is tried.
                int startIndex = subs.getMatch().end() + 1;
                if (className.length() > startIndex) {
                    // 类名
                    String name = className.substring(startIndex);
                    // The type comes from substituting the template with this match's groups, and
                    // a blank result becomes null.
                    ModuleKey key = new ModuleKey(StringUtil.trimToNull(subs.substitute(type)), name);
                    String beanName = ReloadUtils.generateBeanName(key);
                    moduleInfo = new ReloadModuleInfo(key, beanName, className);
                    break;
                }
            }
        }
        return moduleInfo;
    }

    /**
     * The file must lie under classPath. The part of its path after classPath, minus ".class" and
     * with separators turned into dots, is the class name. For example,
     * <classPath>/com/app/module/screen/Index.class gives com.app.module.screen.Index.
     */
    public ReloadModuleInfo generateModuleInfo(File file) {
        String className = getClassNameFromFile(file);
        return generateModuleInfo(className);
    }

    public void init() throws Exception {
        // classPath is computed before the packages. A second call recomputes both.
        classPath = calcClasspath();
        type = "$1";
        autoGenerateReloadConfig();
    }

    private void autoGenerateReloadConfig() throws Exception {
        List<String> modulePackages = new ArrayList<String>();
        ModuleFactory[] factories = getModuleFactorys();
        if (factories != null && factories.length > 0) {
            for (ModuleFactory factory : factories) {
                Set<String> types = factory.getModuleTypes();
                for (String moduleType : types) {
                    Set<String> moduleNames = factory.getModuleNames(moduleType);
                    for (String moduleName : moduleNames) {
                        Object module = factory.getModule(moduleType, moduleName);
                        String moduleClass = module.getClass().getName();
                        // Uses the last ".<type>." segment. For type screen and class
                        // com.app.module.screen.Index the prefix is com.app.module, giving
                        // "com.app.module.*". A class without that segment gives -1 and is
                        // skipped.
                        int typeIndex = StringUtil.lastIndexOf(moduleClass, "." + moduleType + ".");
                        if (typeIndex > 0) {
                            String modulePackage = StringUtil.substring(moduleClass, 0, typeIndex) + ".*";
                            // Duplicates are dropped while the order of first appearance is kept.
                            if (!modulePackages.contains(modulePackage)) {
                                modulePackages.add(modulePackage);
                            }
                        }
                    }
                }
            }
        }
        // packages is non-null after init(), though possibly empty.
        packages = new String[modulePackages.size()];
        modulePackages.toArray(packages);
    }

    /**
     * Reads the private factories field of ModuleLoaderServiceImpl by reflection. The injected
     * service must be an instance of that class, or field.get throws IllegalArgumentException.
     */
    protected ModuleFactory[] getModuleFactorys() throws Exception {
        Field factoriesField = ModuleLoaderServiceImpl.class.getDeclaredField("factories");
        factoriesField.setAccessible(true);
        return (ModuleFactory[]) factoriesField.get(moduleLoaderService);
    }

    private String getClassNameFromFile(File file) {
        String classFile = StringUtil.substringAfter(file.getPath(), classPath + File.separator);
        return StringUtil.substringBeforeLast(classFile, ".class").replace(File.separator, ".");
    }

    private String calcClasspath() throws Exception {
        ModuleFactory[] factories = getModuleFactorys();
        if (factories != null && factories.length > 0) {
            for (ModuleFactory factory : factories) {
                Set<String> types = factory.getModuleTypes();
                for (String moduleType : types) {
                    Set<String> moduleNames = factory.getModuleNames(moduleType);
                    for (String moduleName : moduleNames) {
                        // Proxies are unwrapped first, so the directory is looked up for the
                        // actual module class.
                        Object module = ReloadUtils.unwrapAdvisedBean(factory.getModule(moduleType, moduleName));
                        String dir = ReloadUtils.getDirInClasspath(module.getClass());
                        // The first module with a non-blank directory sets the class path for all
                        // packages. A null result leaves getListenPath empty.
                        if (StringUtils.hasText(dir)) {
                            return dir;
                        }
                    }
                }
            }
        }
        return null;
    }

    public DefaultListableBeanFactory getBeanFactory() {
        // Throws ClassCastException unless the factory set is a DefaultListableBeanFactory. A null
        // factory comes back as null.
        return DefaultListableBeanFactory.class.cast(beanFactory);
    }

    public void setBeanFactory(BeanFactory beanFactory) {
        this.beanFactory = beanFactory;
    }

}
