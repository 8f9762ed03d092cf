/*
 * Header model holding a task count and one of two group kinds.
 */
package com.valvalix.gameplugin.bean;

public class DownloadManagerGroup {
    public int number;
    public int type;

    public final static int GROUP_DOWNLOADING = 0;
    public final static int GROUP_FINISH      = 1;
}
