/*
 * Abstract player contract for the audio players. Subclasses implement data loading, preparation
 * and transport controls, while this base stores one listener of each kind in protected fields
 * that subclasses invoke when their engine reports an event. Setting a listener replaces the
 * earlier one and null clears it, so implementations null-check before calling. Duration, position
 * and seek values are long milliseconds.
 */
package com.renlavex.readernovel.wxaudio.player;

import java.io.FileDescriptor;
import java.io.IOException;

/**
 * 音频播放抽象接口
 */
public abstract class AudioPlayer {

    /**
     * These are protected so implementations can fire them directly, and each holds at most one
     * listener.
     */
    protected OnPreparedListener onPreparedListener;
    protected OnErrorListener onErrorListener;
    protected OnCompletionListener onCompletionListener;
    protected OnInfoListener onInfoListener;
    protected OnBufferingUpdateListener onBufferingUpdateListener;

    public abstract void setDataSource(String url) throws IllegalArgumentException, IllegalStateException, IOException;

    public abstract void setDataSource(FileDescriptor fd) throws IllegalArgumentException, IllegalStateException, IOException;

    /**
     * Returns before preparation ends; readiness comes through onPreparedListener, and start
     * belongs after that callback.
     */
    public abstract void prepareAsync();

    /**
     * Frees the underlying engine, after which the instance is not used for playback.
     */
    public abstract void release();
    /** 开始播放 */
    public abstract void start();
    /** 暂停播放 */
    public abstract void pause();
    /** 获取总时长 */
    public abstract long getDuration();
    /** 调整进度 */
    public abstract void seekTo(long msec);
    /** 获取当前播放进度 */
    public abstract long getCurrentPosition();
    /** 是否播放中 */
    public abstract boolean isPlaying();

    public void setOnPreparedListener(OnPreparedListener onPreparedListener) {
        this.onPreparedListener = onPreparedListener;
    }

    public void setOnErrorListener(OnErrorListener onErrorListener) {
        this.onErrorListener = onErrorListener;
    }

    public void setOnCompletionListener(OnCompletionListener onCompletionListener) {
        this.onCompletionListener = onCompletionListener;
    }
    /**
     * The info and buffering listeners also have getters, so callers can read back what is
     * registered.
     */
    public OnInfoListener getOnInfoListener() {
        return onInfoListener;
    }
    public void setOnInfoListener(OnInfoListener onInfoListener) {
        this.onInfoListener = onInfoListener;
    }

    public OnBufferingUpdateListener getOnBufferingUpdateListener() {
        return onBufferingUpdateListener;
    }
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener onBufferingUpdateListener) {
        this.onBufferingUpdateListener = onBufferingUpdateListener;
    }
    /** 资源准备完成监听器 */
    public interface OnPreparedListener {
        public void onPrepared();
    }
    /** 异常监听器 */
    public interface OnErrorListener {
        /** 发生异常时回调，返回true则不会回调OnCompletionListener */
        boolean onError(int what, int extra);
    }
    /** 播放结束监听器 */
    public interface OnCompletionListener {
        public void onCompletion();
    }
    /** 播放信息监听器 */
    public interface OnInfoListener {
        public void onInfo(int what, int extra);
    }
    /** 缓冲区更新监听器 */
    public interface OnBufferingUpdateListener{
        public void onBufferingUpdate(int percent);
    }
}
