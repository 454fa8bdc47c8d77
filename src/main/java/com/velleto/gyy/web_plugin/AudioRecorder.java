/*
 * Records microphone audio into a new, uniquely named file under a storage directory, using a
 * lazily created singleton. startRecording creates the directory, builds and starts a fresh
 * MediaRecorder, and then notifies the listener. stopRecording stops and frees the recorder, and
 * cancelRecording also deletes the file. outputPath keeps the last file's path after stopping, so
 * callers can read it until the next start or a cancel.
 */
package com.velleto.gyy.web_plugin;

import android.media.MediaRecorder;
import android.os.Handler;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

public class AudioRecorder {

    private boolean recording;
    private MediaRecorder recorder;
    private Handler handler;
    /**
     * Absolute path of the most recent recording. It is replaced on each start and cleared only by
     * cancelRecording.
     */
    private String outputPath;
    private int[] levels = new int[10];
    private int index = 0;
    private String storageDir;
    private boolean ready = true;
    private static AudioRecorder instance;
    public RecordListener listener;

    private AudioRecorder(String storageDir) {
        this.storageDir = storageDir;
    }

    /**
     * Only the first call uses storageDir. Later calls return the same instance and ignore their
     * argument, so callers change the directory with setStorageDir.
     */
    public static AudioRecorder getInstance(String storageDir) {
        if (instance == null) {
            synchronized (AudioRecorder.class) {
                if (instance == null) {
                    instance = new AudioRecorder(storageDir);
                }
            }
        }
        return instance;
    }

    private String generateFileName() {
        // A random UUID gives every recording its own file, so earlier recordings are never
        // overwritten.
        return UUID.randomUUID().toString() + ".wav";
    }

    public void startRecording() {
        try {
            recording = false;
            File dir = new File(storageDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            String fileName = generateFileName();
            File file = new File(dir, fileName);
            outputPath = file.getAbsolutePath();

            // A new MediaRecorder is built for every start, because stopRecording releases the
            // previous one.
            recorder = new MediaRecorder();
            recorder.setOutputFile(file.getAbsolutePath());
            // MediaRecorder requires the audio source to be set before the output format, and the
            // format before the encoder.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            // 输出格式为默认   OutputFormat.DEFAULT
            recorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
            // 编码格式为  AudioEncoder.AAC
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.prepare();
            recorder.start();

            // The listener fires only after start has succeeded, so the caller's timer begins only
            // once recording is actually running.
            if (listener!=null){
                listener.onRecordStarted();
            }
            recording = true;

        } catch (IllegalStateException ex) {
            ex.printStackTrace();
            stopRecording();
            if (handler != null) {
                handler.sendEmptyMessage(-4);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            stopRecording();
            if (handler != null) {
                handler.sendEmptyMessage(-4);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            stopRecording();
            if (handler != null) {
                handler.sendEmptyMessage(-4);
            }
        }
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }
    public void setListener(RecordListener listener){
        this.listener = listener;
    }

    /**
     * The null check makes repeated calls no-ops. stop can throw if no audio was captured; the
     * exception is logged and release still runs, so the recorder is always freed.
     */
    public void stopRecording() {
        if (recorder != null) {
            recording = false;
            try {
                recorder.stop();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            recorder.release();
            recorder = null;
        }
    }

    public void setStorageDir(String storageDir) {
        this.storageDir = storageDir;
    }
    public void cancelRecording() {
        // Stopping first makes the recorder let go of the file before it is deleted. Clearing
        // outputPath makes a second cancel do nothing.
        stopRecording();
        if (outputPath != null) {
            File file = new File(outputPath);
            file.delete();
            outputPath = null;
        }
    }

    public String getOutputPath() {
        return outputPath;
    }
    public  interface RecordListener{
        void onRecordStarted();
    }
}
