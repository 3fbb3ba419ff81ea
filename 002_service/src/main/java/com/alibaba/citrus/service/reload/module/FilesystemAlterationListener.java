/*
 * Callbacks that report created, changed and deleted files and directories, plus start and stop
 * notices that receive the observer itself. The log field is an interface constant shared by every
 * implementer.
 */
package com.alibaba.citrus.service.reload.module;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public interface FilesystemAlterationListener {
    final Logger log = LoggerFactory.getLogger(FilesystemAlterationListener.class);

    void onStart(FilesystemAlterationObserver observer);

    void onDirectoryCreate(File directory);

    void onDirectoryChange(File directory);

    void onDirectoryDelete(File directory);

    void onFileCreate(File file);

    void onFileChange(File file);

    void onFileDelete(File file);

    void onStop(FilesystemAlterationObserver observer);

    void setStarted();
}
