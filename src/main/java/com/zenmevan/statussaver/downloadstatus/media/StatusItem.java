/*
 * Wraps one status file with its display name and path. Whether it is a video is fixed once, in
 * the constructor.
 */
package com.zenmevan.statussaver.downloadstatus.media;

import java.io.File;

public class StatusItem {
    private File file;//图片或视频文件对象
    private String path;
    private String name;
    private boolean video;
    public int position=-1;
    public Integer selectedPosition=null;

    public StatusItem(File file,String name,String path) {
        this.file=file;
        this.name=name;
        this.path=path;
        // The check is case-sensitive, so a name ending in .MP4 counts as an image and is saved as
        // IMG_…jpg.
        this.video=file.getName().endsWith(".mp4");
    }

    public File getFile(){
        return file;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public boolean isVideo(){
        return video;
    }

}
