/*
 * Copies an input stream into a file on its own thread, appending each chunk read with a timestamp
 * before it, until the stream ends or finish is called.
 */
package com.lanterio;

import android.content.Context;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LogcatThread extends Thread {

    private InputStream in;
    private Context context;
    private String filepath;

    /**
     * Checked only before each read, so a thread blocked in read keeps waiting until data or end
     * of stream arrives.
     */
    private volatile boolean done = false;

    public LogcatThread(InputStream in, Context context, String filepath) {
        this.in = in;
        this.context = context;
        this.filepath = filepath;
    }

    public void run() {
        synchronized (filepath) {
            byte[] data = new byte[8192];
            try {
                int count;
                while (done == false && (count = in.read(data)) != -1) {
                    File f = new File(filepath);
                    f.getParentFile().mkdirs();
                    OutputStream out = new BufferedOutputStream(new FileOutputStream(f, true));
                    // Each chunk holds up to 8192 bytes, so the timestamp marks a read boundary
                    // rather than a line start; bytes are decoded with the default charset.
                    out.write((Log.getFormattedDateTime() + "\t" + (new String(data, 0, count))).getBytes());
                    out.flush();
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public synchronized void finish() {
        this.done = true;
    }
}
