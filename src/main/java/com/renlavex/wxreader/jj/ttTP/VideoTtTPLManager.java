/*
 * The reward-video load of VideoTtTPManager for the TPL tier, under its own slot id.
 */
package com.renlavex.wxreader.jj.ttTP;

public class VideoTtTPLManager extends VideoTtTPManager {
    private static VideoTtTPLManager instance;

    private VideoTtTPLManager() {
        super("YOUR_TT_TPL_POS_ID");
    }

    public static VideoTtTPLManager getInstance() {
        if (instance == null) {
            synchronized (VideoTtTPLManager.class) {
                if (instance == null) {
                    instance = new VideoTtTPLManager();
                }
            }
        }
        return instance;
    }

    public static boolean isAdFinish() {
        return getInstance().loadFinished();
    }
}
