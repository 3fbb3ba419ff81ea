/*
 * Contract for an object tied to a root directory that holds FilesystemAlterationListener
 * instances and reports to them when checkAndNotify is called.
 */
package com.alibaba.citrus.service.reload.module;

import java.io.File;

public interface FilesystemAlterationObserver {
    File getRootDirectory();
    
    void checkAndNotify();
    
    void addListener(FilesystemAlterationListener listener);
    
    void removeListener(FilesystemAlterationListener listener);
    
    FilesystemAlterationListener[] getListeners();
}
