/*
 * Caches one ClassInfo per class name in a static map that is never cleared, loading it on the
 * first request for that name. A class without a readable file is cached too, under a shared empty
 * marker, so its file is looked up only once. Loading splits each key on dots and builds method,
 * parameter and field entries; keys of any other shape are ignored.
 */
package com.alibaba.citrus.extension.rpc.integration.doclet;

import com.alibaba.citrus.extension.rpc.integration.doclet.support.ClassInfo;
import com.alibaba.citrus.extension.rpc.integration.doclet.support.FieldInfo;
import com.alibaba.citrus.extension.rpc.integration.doclet.support.MethodInfo;
import com.alibaba.citrus.extension.rpc.integration.doclet.support.ParameterInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 读取类的方法、参数和字段的文档注释。注释保存在classpath上与类同路径的 <code>类名.doc.properties</code> 中（UTF-8）：
 * 
 * <pre>
 * method.getUser=方法的注释
 * method.getUser.param.id=参数的注释
 * field.name=字段的注释
 * </pre>
 * 
 * 没有该文件的类没有注释。
 */
public class RPCAPIDocletUtil {
    private static final Logger                 logger  = LoggerFactory.getLogger(RPCAPIDocletUtil.class);
    private static final String                 SUFFIX  = ".doc.properties";
    /**
     * Marker cached for classes without a readable file, since ConcurrentHashMap cannot store
     * null; getClassInfo turns it back into null.
     */
    private static final ClassInfo              NONE    = new ClassInfo();
    private static final Map<String, ClassInfo> classes = new ConcurrentHashMap<String, ClassInfo>();

    public static ClassInfo getClassInfo(String className) {
        // ConcurrentHashMap runs load at most once per name at a time; other callers for the same
        // name wait for it to finish.
        ClassInfo classInfo = classes.computeIfAbsent(className, RPCAPIDocletUtil::load);
        return classInfo == NONE ? null : classInfo;
    }

    private static ClassInfo load(String className) {
        // The thread context loader is tried first, and this class's own loader only when none is
        // set.
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        if (classLoader == null) {
            classLoader = RPCAPIDocletUtil.class.getClassLoader();
        }
        Properties properties = new Properties();
        // Example: com.foo.User is read from com/foo/User.doc.properties; only dots are replaced,
        // so a '$' in a nested class name stays in the file name.
        try (InputStream in = classLoader.getResourceAsStream(className.replace('.', '/') + SUFFIX)) {
            if (in == null) {
                return NONE;
            }
            // Read through a UTF-8 reader because Properties.load on a raw stream would decode it
            // as ISO-8859-1.
            properties.load(new InputStreamReader(in, "UTF-8"));
        } catch (IOException e) {
            logger.warn("Read doc comments of " + className + " failed: " + e.getMessage());
            // The marker is cached here as well, so a failed read is not retried later.
            return NONE;
        }
        ClassInfo classInfo = new ClassInfo();
        for (String key : properties.stringPropertyNames()) {
            // Splitting on dots means names cannot contain dots. Example: method.getUser.param.id
            // makes a parameter entry, while method.getUser.return or field.a.b matches no branch
            // and is dropped.
            String[] parts = key.split("\\.");
            String comment = properties.getProperty(key);
            if (parts.length == 2 && "field".equals(parts[0])) {
                classInfo.addFieldInfo(FieldInfo.create(parts[1], comment, null));
            } else if ("method".equals(parts[0]) && (parts.length == 2 || parts.length == 4 && "param".equals(parts[2]))) {
                // Method and parameter keys come in any order, so whichever key comes first
                // creates the method entry.
                MethodInfo methodInfo = classInfo.getMethodInfo(parts[1]);
                if (methodInfo == null) {
                    methodInfo = new MethodInfo(parts[1]);
                    classInfo.addMethodInfo(methodInfo);
                }
                if (parts.length == 2) {
                    methodInfo.setComment(comment);
                } else {
                    methodInfo.addParameterInfo(new ParameterInfo(parts[3], comment));
                }
            }
        }
        return classInfo;
    }
}
