/*
 * Stand-in for the gauss SpeexPlayer (native Speex decoder plus speaker). There is no speaker
 * here: startPlay(percent) reads the named file on its own thread ("speex-player") at narrowband
 * Speex's 1000 bytes a second, from percent of the way in, so a file plays for its size in
 * milliseconds. On that thread the listener hears getTotalTime(ms) and playProcess(percent) about
 * ten times a second, then playComption() at the end of the file, or playingStoped(file) when
 * stop() ends playback early or the file cannot be read. pause() and restart() hold and continue.
 */
package com.gauss.recorder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import android.util.Log;

public class SpeexPlayer {

    public interface SpeexPlayerListener {
        void playingStoped(String voiceName);

        void playProcess(int process);

        void playComption();

        void getTotalTime(long peroid);
    }

    private static final int TICK_MS = 100;

    private final String fileName;
    private volatile SpeexPlayerListener listener;
    private volatile boolean paused;
    private volatile boolean stopped;

    public SpeexPlayer(String fileName) {
        this.fileName = fileName;
    }

    public void setSpeexPlayerListener(SpeexPlayerListener listener) {
        this.listener = listener;
    }

    public void startPlay(final int startPercent) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                play(startPercent);
            }
        }, "speex-player");
        thread.setDaemon(true);
        thread.start();
    }

    public void pause() {
        paused = true;
    }

    public void restart() {
        paused = false;
    }

    public void stop() {
        stopped = true;
    }

    private void play(int startPercent) {
        File file = new File(fileName);
        long size = file.length();
        long totalMs = size * 1000 / SpeexRecorder.BYTES_PER_SECOND;
        try {
            InputStream in = new FileInputStream(file);
            try {
                long position = size * Math.max(0, Math.min(100, startPercent)) / 100;
                in.skip(position);
                byte[] chunk = new byte[SpeexRecorder.BYTES_PER_SECOND * TICK_MS / 1000];
                while (!stopped) {
                    SpeexPlayerListener l = listener;
                    if (l != null) {
                        l.getTotalTime(totalMs);
                        l.playProcess(size == 0 ? 100 : (int) (position * 100 / size));
                    }
                    if (position >= size) {
                        if (l != null) {
                            l.playComption();
                        }
                        return;
                    }
                    Thread.sleep(TICK_MS);
                    if (paused) {
                        continue;
                    }
                    int n = in.read(chunk);
                    if (n < 0) {
                        position = size;
                    } else {
                        position += n;
                    }
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            Log.e("SpeexPlayer", "cannot play " + fileName + ": " + e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        SpeexPlayerListener l = listener;
        if (l != null) {
            l.playingStoped(fileName);
        }
    }
}
