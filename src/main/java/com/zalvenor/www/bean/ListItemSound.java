/*
 * Extends Sound with per-row playback state: whether the item is playing and its play position.
 * The full constructor hands all metadata to Sound unchanged. Both added fields start as false and
 * 0 whichever constructor is used.
 */
package com.zalvenor.www.bean;

public class ListItemSound extends Sound{

    /** 正在播放 */
    protected boolean playing;

    /** 播放位置 */
    protected long playingProgress;



    public ListItemSound() {
        super();
    }

    public ListItemSound(int id, int type, String title, String author, String album, String url, String cover, long duration, int size, String format, String md5) {
        super(id, type, title, author, album, url, cover, duration, size, format, md5);
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public long getPlayingProgress() {
        return playingProgress;
    }

    /**
     * The position is kept as a long and is not checked against the duration held in Sound.
     */
    public void setPlayingProgress(long playingProgress) {
        this.playingProgress = playingProgress;
    }



}
