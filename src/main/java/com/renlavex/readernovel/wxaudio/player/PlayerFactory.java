/*
 * Maps a play type to a new player: book, downloaded book and local music file each get an
 * AudioBookPlayer, and any other type, or null, returns null.
 */
package com.renlavex.readernovel.wxaudio.player;

/**
 * 根据播放类型获取不同的播放器接口实现
 */
public class PlayerFactory {
    public static AudioPlayer getPlayer(AudioPlayerManager.PlayType playType) {
        if(playType == AudioPlayerManager.PlayType.BOOK
                || playType == AudioPlayerManager.PlayType.DOWNLOAD_BOOK
                || playType == AudioPlayerManager.PlayType.LOCAL_MUSIC_FILE){
            return new AudioBookPlayer();
        }

        return null;
    }
}
