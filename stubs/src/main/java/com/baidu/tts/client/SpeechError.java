/* Stand-in for the Baidu text-to-speech SDK (com.baidu.tts): no sound; reports speech start, progress and finish for each text. */
package com.baidu.tts.client;

public class SpeechError {
    public final int code;
    public final String description;

    public SpeechError(int code, String description) {
        this.code = code;
        this.description = description;
    }
}
