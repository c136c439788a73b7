/*
 * Recursive deletion of files and directory trees.
 */
package com.valbevel.idss.comm.combusiness.tools;

import java.io.File;

/**
 * 说明：文件工具类
 */
public class FileUtils {

    private FileUtils() {
    }

    /**
     * 删除文件或目录（目录连同其内容）；不存在时返回 false
     */
    public static boolean delete(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        if (file.isDirectory()) {
            deleteAllFiles(file);
            // deleteAllFiles reports nothing, so success is judged by whether the directory is
            // gone afterwards.
            return !file.exists();
        }
        return file.delete();
    }

    /**
     * 删除目录下的所有文件和子目录，以及目录本身
     */
    public static void deleteAllFiles(File dir) {
        // Children go first because a non-empty directory cannot be deleted. listFiles gives null
        // for a non-directory or on an I/O error, and failed child deletes are ignored.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    deleteAllFiles(child);
                } else {
                    child.delete();
                }
            }
        }
        dir.delete();
    }
}
