/*
 * Plain holder for one picture folder; setDir also derives the display name, so the two fields
 * stay in step.
 */
package com.ralvarix.jilocker.data;

/**
 * One picture folder found by the gallery scan: its path, name, first picture and picture count.
 */
public class JiImageFloder {

    private String dir;
    private String firstImagePath;
    /**
     * Last part of dir, shown in the folder chooser.
     */
    private String name;
    private int count;

    public String getDir() {
        return dir;
    }

    /**
     * Also sets the name: "/sdcard/DCIM/Camera" gives "Camera".
     */
    public void setDir(String dir) {
        this.dir = dir;
        // With no slash, lastIndexOf returns -1 and the whole dir becomes the name. A trailing
        // slash, as in "/sdcard/DCIM/", gives an empty name, and a null dir throws.
        int lastIndexOf = dir.lastIndexOf("/");
        this.name = dir.substring(lastIndexOf + 1);
    }

    public String getFirstImagePath() {
        return firstImagePath;
    }

    public void setFirstImagePath(String firstImagePath) {
        this.firstImagePath = firstImagePath;
    }

    /**
     * Set only through setDir; there is no separate setter.
     */
    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
