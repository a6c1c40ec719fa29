/* Stand-in for the Baidu text-to-speech SDK (com.baidu.tts): no sound; reports speech start, progress and finish for each text. */
package com.baidu.tts.client;

/** A synthesis error; the stand-in never fails, so none is made. */
public class SpeechError {
}
