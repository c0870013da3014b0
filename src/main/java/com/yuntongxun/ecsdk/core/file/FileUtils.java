/*
 * Reports whether a path is a usable directory, creating it and its parents if absent; an existing
 * plain file gives false.
 */
package com.yuntongxun.ecsdk.core.file;

import java.io.File;

/**
 * Makes sure a directory exists.
 */
public final class FileUtils {

    private FileUtils() {
    }

    public static boolean handleDirectory(File dir) {
        return dir.exists() ? dir.isDirectory() : dir.mkdirs();
    }
}
