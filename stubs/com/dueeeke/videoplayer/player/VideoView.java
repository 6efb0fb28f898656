// Stand-in for the dueeeke video player (not served by any registry; a renderer is not rebuilt):
// it draws nothing and only keeps the url, whether it plays (keeping the screen on) and the position.
package com.dueeeke.videoplayer.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class VideoView extends FrameLayout {

    private String url;
    private boolean playing;
    private long position;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoController(View controller) {
        addView(controller);
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void start() {
        setKeepScreenOn(url != null);
        playing = url != null;
    }

    public void pause() {
        setKeepScreenOn(false);
        playing = false;
    }

    public void resume() {
        start();
    }

    public void release() {
        pause();
        position = 0;
    }

    public void seekTo(long pos) {
        position = Math.max(0, pos);
    }

    public long getCurrentPosition() {
        return position;
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean onBackPressed() {
        return false;
    }

    public interface OnStateChangeListener {
        void onPlayerStateChanged(int playerState);

        void onPlayStateChanged(int playState);
    }
}
