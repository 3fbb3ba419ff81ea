/*
 * Converts a class name into a Class that a new, throwaway loader defines from the class-file
 * bytes on each setAsText call, so the value reflects the class file as it is now. Only the named
 * class is defined by that loader. Every other name, including the types it refers to, is
 * delegated to the parent, so the rest of the application sees the same shared Class objects.
 */
package com.alibaba.citrus.service.reload.support;

import java.beans.PropertyEditorSupport;
import java.io.IOException;
import java.io.InputStream;

import org.springframework.util.ClassUtils;
import org.springframework.util.StreamUtils;

/**
 * 类的属性编辑器：每次都在新的类加载器中重新载入该类（其余类仍由父加载器载入），得到修改后的类
 */
public class ReloadabledClassEditor extends PropertyEditorSupport {
    private final ClassLoader parent;

    /**
     * With no argument, the parent is Spring's default class loader.
     */
    public ReloadabledClassEditor() {
        this(ClassUtils.getDefaultClassLoader());
    }

    public ReloadabledClassEditor(ClassLoader parent) {
        this.parent = parent;
    }

    @Override
    public void setAsText(String className) throws IllegalArgumentException {
        try {
            // A fresh loader is needed on every call because one loader cannot define the same
            // name twice. findLoadedClass also only sees classes defined by that same loader.
            setValue(new ReloadClassLoader(className).loadClass(className));
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("Reload class " + className + " failed", e);
        }
    }

    /**
     * 只由自己载入指定的类
     */
    private class ReloadClassLoader extends ClassLoader {
        private final String className;

        ReloadClassLoader(String className) {
            super(parent);
            this.className = className;
        }

        @Override
        protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
            // Names other than the target go through normal parent-first delegation.
            if (!name.equals(className)) {
                return super.loadClass(name, resolve);
            }
            // The target skips parent delegation. Checking findLoadedClass under the per-name lock
            // keeps defineClass from running twice for the same loader.
            synchronized (getClassLoadingLock(name)) {
                Class<?> clazz = findLoadedClass(name);
                if (clazz == null) {
                    clazz = findClass(name);
                }
                return clazz;
            }
        }

        @Override
        protected Class<?> findClass(String name) throws ClassNotFoundException {
            // The bytes are read through the parent as a resource rather than loaded as a class,
            // so the parent's already loaded version is not returned. A missing resource becomes
            // ClassNotFoundException, which setAsText turns into IllegalArgumentException.
            try (InputStream in = parent.getResourceAsStream(name.replace('.', '/') + ".class")) {
                if (in == null) {
                    throw new ClassNotFoundException(name);
                }
                byte[] bytes = StreamUtils.copyToByteArray(in);
                return defineClass(name, bytes, 0, bytes.length);
            } catch (IOException e) {
                throw new ClassNotFoundException(name, e);
            }
        }
    }
}
