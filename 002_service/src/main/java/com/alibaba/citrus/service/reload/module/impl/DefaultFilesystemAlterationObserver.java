/*
 * Polls a directory tree. Each scan maps every file and directory below the root to a stamp, and
 * checkAndNotify compares a new scan with the stored one. It reports creations and changes, then
 * deletions, with onStart and onStop calls to every listener around them. The stored scan and its
 * directory set are replaced after each check, so each change is reported once.
 */
package com.alibaba.citrus.service.reload.module.impl;

import com.alibaba.citrus.service.reload.module.FilesystemAlterationListener;
import com.alibaba.citrus.service.reload.module.FilesystemAlterationObserver;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 比较目录树中文件和目录的修改时间，每次检查时把变化通知给监听器；创建时的状态是第一次比较的基准
 */
public class DefaultFilesystemAlterationObserver implements FilesystemAlterationObserver {
    private final File                               rootDirectory;
    private final List<FilesystemAlterationListener> listeners = new CopyOnWriteArrayList<FilesystemAlterationListener>();
    /**
     * Maps each file to its stamp from the last scan; the root itself is not included.
     */
    private Map<File, Long>                          state;
    /**
     * Holds which entries of state were directories when scanned, needed because a deleted path
     * can no longer be asked.
     */
    private Set<File>                                directories;

    public DefaultFilesystemAlterationObserver(File rootDirectory) {
        this.rootDirectory = rootDirectory;
        // Scanning here makes the tree at construction the baseline, so files present now are
        // never reported as created.
        this.state = scan();
        this.directories = directories(state);
    }

    public File getRootDirectory() {
        return rootDirectory;
    }

    /**
     * Synchronized so two checks cannot interleave their scans and replacements of state.
     */
    public synchronized void checkAndNotify() {
        for (FilesystemAlterationListener listener : listeners) {
            listener.onStart(this);
        }
        Map<File, Long> current = scan();
        for (Map.Entry<File, Long> entry : current.entrySet()) {
            File file = entry.getKey();
            Long last = state.get(file);
            for (FilesystemAlterationListener listener : listeners) {
                if (last == null) {
                    if (file.isDirectory()) {
                        listener.onDirectoryCreate(file);
                    } else {
                        listener.onFileCreate(file);
                    }
                } else if (!last.equals(entry.getValue())) {
                    if (file.isDirectory()) {
                        listener.onDirectoryChange(file);
                    } else {
                        listener.onFileChange(file);
                    }
                }
            }
        }
        for (File file : state.keySet()) {
            if (!current.containsKey(file)) {
                for (FilesystemAlterationListener listener : listeners) {
                    // A deleted path no longer exists, so isDirectory would return false; its kind
                    // comes from the previous scan's directory set.
                    if (!directories.contains(file)) {
                        listener.onFileDelete(file);
                    } else {
                        listener.onDirectoryDelete(file);
                    }
                }
            }
        }
        state = current;
        directories = directories(current);
        for (FilesystemAlterationListener listener : listeners) {
            listener.onStop(this);
        }
    }

    private static Set<File> directories(Map<File, Long> files) {
        Set<File> result = new HashSet<File>();
        for (File file : files.keySet()) {
            if (file.isDirectory()) {
                result.add(file);
            }
        }
        return result;
    }

    private Map<File, Long> scan() {
        Map<File, Long> files = new HashMap<File, Long>();
        scan(rootDirectory, files);
        return files;
    }

    private void scan(File directory, Map<File, Long> files) {
        File[] children = directory.listFiles();
        // listFiles returns null for a missing or unreadable directory, so that subtree adds
        // nothing and a missing root gives an empty scan.
        if (children == null) {
            return;
        }
        for (File child : children) {
            // Stamp example: modified at 1000 with length 3 gives 1000 ^ 3 = 1003; with the time
            // unchanged, a different length always gives a different stamp.
            files.put(child, child.lastModified() ^ child.length());
            if (child.isDirectory()) {
                scan(child, files);
            }
        }
    }

    public void addListener(FilesystemAlterationListener listener) {
        // The list is copy-on-write, so a listener added or removed while a check runs does not
        // disturb that check's loops.
        listeners.add(listener);
        listener.setStarted();
    }

    public void removeListener(FilesystemAlterationListener listener) {
        listeners.remove(listener);
    }

    public FilesystemAlterationListener[] getListeners() {
        return listeners.toArray(new FilesystemAlterationListener[0]);
    }
}
