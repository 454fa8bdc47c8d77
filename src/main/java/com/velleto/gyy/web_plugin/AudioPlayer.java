/*
 * Plays one audio source at a time through a single static MediaPlayer that all callers share.
 * play creates the player on first use or resets the existing one, then loads a network URI or a
 * local path, prepares it synchronously and starts it. pause acts only while audio is playing.
 * release frees the player, so the next play builds a new one.
 */
package com.velleto.gyy.web_plugin;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;

public class AudioPlayer {

    private static boolean paused;
    private static MediaPlayer player;
    public static void pause() {
        if (player!=null && player.isPlaying()){
            player.pause();
            paused = true;
        }
    }

    public static void play(Context context, String url, MediaPlayer.OnCompletionListener l) {

        if (player == null) {
            player = new MediaPlayer();
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Reset puts the player back to idle so the next play can set a new source.
                    // Returning false also makes MediaPlayer call the completion listener.
                    player.reset();
                    return false;
                }
            });
        } else {
            // A player that was already used must be reset before setDataSource. Otherwise
            // setDataSource throws IllegalStateException.
            player.reset();
        }
        try {
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setOnCompletionListener(l);
            // Anything starting with "http", including "https", is loaded as a Uri through the
            // context. Every other string is treated as a file path.
            if (url.startsWith("http")) {
                Uri uri = Uri.parse(url);
                player.setDataSource(context, uri);
            } else {
                player.setDataSource(url);
            }
            // prepare blocks the calling thread until the source is ready, which for a URL
            // includes network buffering.
            player.prepare();
            player.start();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void release() {
        if (player != null) {
            // Clearing the field after release turns pause into a no-op and makes play create a
            // fresh player.
            player.release();
            player = null;
        }
    }
}
