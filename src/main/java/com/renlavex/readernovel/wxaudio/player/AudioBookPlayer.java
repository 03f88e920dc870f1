/*
 * Adapts android.media.MediaPlayer to the AudioPlayer contract: each control call passes straight
 * through, and MediaPlayer's prepared, error and completion callbacks are turned into the
 * parameterless AudioPlayer listeners. The listener fields are read when a callback fires, not
 * when it is registered here, so listeners set after construction still take effect. Callers go
 * setDataSource, then prepareAsync, wait for onPrepared, and only then start, pause or seek. After
 * release the player is not used again.
 */
package com.renlavex.readernovel.wxaudio.player;

import android.media.MediaPlayer;

import com.renlavex.wxreader.app.MyApp;

import java.io.FileDescriptor;
import java.io.IOException;

/**
 * Android MediaPlayer实现
 */
public class AudioBookPlayer extends AudioPlayer {
    private MediaPlayer mPlayer;
    public AudioBookPlayer() {
        mPlayer = new MediaPlayer();
        // A partial wake lock keeps the CPU running while audio plays with the screen off; it
        // needs the WAKE_LOCK permission.
        mPlayer.setWakeMode(MyApp.mInstance, android.os.PowerManager.PARTIAL_WAKE_LOCK);
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if(onPreparedListener != null){
                    onPreparedListener.onPrepared();
                }
            }
        });
        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if(onErrorListener != null){
                    return onErrorListener.onError(what, extra);
                }
                // With no listener this returns false, and MediaPlayer then goes on to call its
                // completion callback after the error.
                return false;
            }
        });
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if(onCompletionListener != null){
                    onCompletionListener.onCompletion();
                }
            }
        });
    }
    @Override
    public void setDataSource(String url) throws IllegalArgumentException, IllegalStateException, IOException {
        mPlayer.setDataSource(url);
    }
    @Override
    public void setDataSource(FileDescriptor fd) throws IllegalArgumentException, IllegalStateException, IOException {
        mPlayer.setDataSource(fd);
    }
    @Override
    public void prepareAsync(){
        mPlayer.prepareAsync();
    }
    @Override
    public void release() {
        mPlayer.release();
    }

    @Override
    public void start() {
        mPlayer.start();
    }

    @Override
    public void pause() {
        mPlayer.pause();
    }

    @Override
    public long getDuration() {
        return mPlayer.getDuration();
    }

    @Override
    public void seekTo(long msec) {
        // MediaPlayer takes an int, so the long millisecond value is narrowed here.
        mPlayer.seekTo((int) msec);
    }

    @Override
    public long getCurrentPosition() {
        return mPlayer.getCurrentPosition();
    }

    @Override
    public boolean isPlaying() {
        return mPlayer.isPlaying();
    }
}
