/*
 * Plays the caller's video behind the picture caller screen's texts. The parent service inflates
 * this class's layout and calls showMedia, which only registers for surface events. Once the
 * overlay is attached and its surface exists, surfaceCreated builds, prepares and starts a muted,
 * looping player. onDestroy releases that player before the parent removes the window.
 */
package com.galnenia.phonecallerfullscreen.callservice;

import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.galnenia.phonecallerfullscreen.CommonPlaceOld.SharedState;
import com.galnenia.phonecallerfullscreen.R;

/**
 * The video caller screen: the picture caller screen with the video at SharedState.videoPath
 * playing muted and looping behind the caller.
 */
public class ColorCall_IS_SC extends ImageCallerScreenPreviewService implements SurfaceHolder.Callback {
    /**
     * Null until the surface is created, and it stays null if the service stops first, hence the
     * check in onDestroy.
     */
    private MediaPlayer mediaPlayer;

    @Override
    protected int layoutId() {
        return R.layout.colorcall_inscreen2;
    }

    @Override
    protected void showMedia() {
        ((SurfaceView) screen.findViewById(R.id.bg_video)).getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setDisplay(holder);
        try {
            mediaPlayer.setDataSource(SharedState.videoPath);
            // prepare runs synchronously on the main thread. Any failure, such as no readable file
            // at SharedState.videoPath, is only printed, and the background then shows no video.
            mediaPlayer.prepare();
            mediaPlayer.setLooping(true);
            mediaPlayer.setVolume(0, 0);
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void onDestroy() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        super.onDestroy();
    }
}
