/*
 * Groups image file paths under a folder path. setFolder also derives the display name, and the
 * first addFile call creates the file list.
 */
package com.welmelin.welmelin.model;

import java.util.ArrayList;

public class PhotoFolder {
    private String name;
    private String folder;
    private ArrayList<String> files;


    public void setFolder(String folder) {
        this.folder = folder;
        // 文件夹名取路径最后一个"/"之后的部分
        int lastSlash = folder.lastIndexOf("/");
        // For example, "/sdcard/DCIM" has its last slash at 7 and length 12 > 8, so name is
        // "DCIM"; "/sdcard/" gives an empty name, and a path with no slash gives the whole path.
        if (folder.length() > lastSlash + 1) {
            name = folder.substring(lastSlash + 1);
        } else {
            name = "";
        }
    }

    public String getFolder() {
        return folder;
    }


    public String getFirstImagePath() {
        // Returns an empty string, not null, when no file has been added.
        if (files != null && files.size() > 0) {
            return files.get(0);
        }
        return "";
    }


    public void addFile(String fileName) {
        if (files == null) {
            files = new ArrayList<>();
        }
        files.add(fileName);
    }
    public void addFile(int index ,String fileName) {
        if (files == null) {
            files = new ArrayList<>();
        }
        // index must be between 0 and the current count, or ArrayList throws
        // IndexOutOfBoundsException.
        files.add(index ,fileName);
    }


    public String getName() {
        return name;
    }

    public int getCount() {
        if (files != null) {
            return files.size();
        } else {
            return 0;
        }
    }

    public ArrayList<String> getFiles() {
        // Null until the first addFile call.
        return files;
    }

}
