/*
 * Implements every FilesystemAlterationListener callback, setStarted included, as an empty method.
 * A subclass can then override only the events it needs, and an instance used as it is ignores all
 * notifications.
 */
package com.alibaba.citrus.service.reload.module.impl;

import com.alibaba.citrus.service.reload.module.FilesystemAlterationListener;
import com.alibaba.citrus.service.reload.module.FilesystemAlterationObserver;

import java.io.File;

public class FilesystemAlterationListenerAdapter implements FilesystemAlterationListener {

    public void onDirectoryChange(File directory) {
    }

    public void onDirectoryCreate(File directory) {
    }

    public void onDirectoryDelete(File directory) {
    }

    public void onFileChange(File file) {
    }

    public void onFileCreate(File file) {
    }

    public void onFileDelete(File file) {
    }

    public void onStart(FilesystemAlterationObserver observer) {
    }

    public void onStop(FilesystemAlterationObserver observer) {
    }

    public void setStarted() {
    }
}
