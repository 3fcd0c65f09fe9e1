/*
 * Stand-in for the gauss SpeexRecorder (microphone plus native Speex encoder), a Runnable the app
 * starts on its own thread before calling setRecording(true). There is no microphone here: once
 * recording is switched on, run() writes the named file as an 8-byte "Speex   " header followed by
 * one silent 20-byte frame per 20 ms (narrowband Speex's 1000 bytes a second, which SpeexPlayer
 * reads back as the duration) until setRecording(false).
 */
package com.gauss.recorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import android.util.Log;

public class SpeexRecorder implements Runnable {

    static final byte[] HEADER = "Speex   ".getBytes(StandardCharsets.US_ASCII);
    static final int BYTES_PER_SECOND = 1000;
    private static final int FRAME_MS = 20;
    private static final int FRAME_BYTES = BYTES_PER_SECOND * FRAME_MS / 1000;

    private final String fileName;
    private final Object lock = new Object();
    private boolean recording;
    private boolean finished;

    public SpeexRecorder(String fileName) {
        this.fileName = fileName;
    }

    public void setRecording(boolean isRecording) {
        synchronized (lock) {
            recording = isRecording;
            if (!isRecording) {
                finished = true;
            }
            lock.notifyAll();
        }
    }

    private boolean isRecording() {
        synchronized (lock) {
            return recording;
        }
    }

    @Override
    public void run() {
        synchronized (lock) {
            while (!recording && !finished) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
        File file = new File(fileName).getAbsoluteFile();
        file.getParentFile().mkdirs();
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                out.write(HEADER);
                byte[] frame = new byte[FRAME_BYTES];
                long start = System.currentTimeMillis();
                long frames = 0;
                while (isRecording()) {
                    Thread.sleep(FRAME_MS);
                    long due = (System.currentTimeMillis() - start) / FRAME_MS;
                    for (; frames < due; frames++) {
                        out.write(frame);
                    }
                }
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Log.e("SpeexRecorder", "cannot write " + fileName + ": " + e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
