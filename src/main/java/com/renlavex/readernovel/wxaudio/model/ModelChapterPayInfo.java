/*
 * Serializable holder for one audio chapter's payment state: whether the chapter must be bought,
 * its price, the playable audio address and the chapter id. It has only plain getters and setters,
 * and unset fields keep Java defaults (false, 0, null).
 */
package com.renlavex.readernovel.wxaudio.model;

import java.io.Serializable;

/**
 * 存储音频播放章节信息
 */
public class ModelChapterPayInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private boolean needPay;
    private float chapterPrice;
    private String audioUrl;
    private int chapterId;
    public boolean isNeedPay() {
        return needPay;
    }
    public void setNeedPay(boolean needPay) {
        this.needPay = needPay;
    }
    public float getChapterPrice() {
        return chapterPrice;
    }
    public void setChapterPrice(float chapterPrice) {
        this.chapterPrice = chapterPrice;
    }
    public String getAudioUrl() {
        return audioUrl;
    }
    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }
    public int getChapterId() {
        return chapterId;
    }
    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }
}
