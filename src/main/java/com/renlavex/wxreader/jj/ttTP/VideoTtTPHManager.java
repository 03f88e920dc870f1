/*
 * The reward-video load of VideoTtTPManager for the TPH tier, under its own slot id.
 */
package com.renlavex.wxreader.jj.ttTP;

public class VideoTtTPHManager extends VideoTtTPManager {
    private static VideoTtTPHManager instance;

    private VideoTtTPHManager() {
        super("YOUR_TT_TPH_POS_ID");
    }

    public static VideoTtTPHManager getInstance() {
        if (instance == null) {
            synchronized (VideoTtTPHManager.class) {
                if (instance == null) {
                    instance = new VideoTtTPHManager();
                }
            }
        }
        return instance;
    }

    public static boolean isAdFinish() {
        return getInstance().loadFinished();
    }
}
