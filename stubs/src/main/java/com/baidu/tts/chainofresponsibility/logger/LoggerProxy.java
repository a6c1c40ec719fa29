/* Stand-in for the Baidu text-to-speech SDK (com.baidu.tts): no sound; reports speech start, progress and finish for each text. */
package com.baidu.tts.chainofresponsibility.logger;

/** Turns the SDK's detailed log on or off; the stand-in writes none. */
public final class LoggerProxy {
    private LoggerProxy() {
    }

    public static void printable(boolean on) {
    }
}
