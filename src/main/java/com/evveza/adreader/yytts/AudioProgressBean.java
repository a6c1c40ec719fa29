package com.evveza.adreader.yytts;

import java.io.Serializable;

/**
 * One segment of a chapter's server-made audio: its time span in milliseconds and the span of
 * chapter text it reads.
 */
public class AudioProgressBean implements Serializable {
    private double start_time;
    private double end_time;
    private int start_coord;
    private int end_coord;

    public double getStart_time() {
        return start_time;
    }

    public double getEnd_time() {
        return end_time;
    }

    public int getStart_coord() {
        return start_coord;
    }

    public int getEnd_coord() {
        return end_coord;
    }
}
