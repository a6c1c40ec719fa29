/* Stand-in for the Baidu text-to-speech SDK (com.baidu.tts): no sound; reports speech start, progress and finish for each text. */
package com.baidu.tts.client;

/** One text to speak, with the id that the listener's calls carry. */
public class SpeechSynthesizeBag {
    private String text;
    private String utteranceId;

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setUtteranceId(String utteranceId) {
        this.utteranceId = utteranceId;
    }

    public String getUtteranceId() {
        return utteranceId;
    }
}
