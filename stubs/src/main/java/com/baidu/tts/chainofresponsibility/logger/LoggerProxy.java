/* Stand-in for the Baidu text-to-speech SDK (com.baidu.tts): no sound; reports speech start, progress and finish for each text. */
package com.baidu.tts.chainofresponsibility.logger;

/** Turns the SDK's detailed log on or off; the stand-in writes none, it only keeps the choice. */
public final class LoggerProxy {
    private static boolean printable;

    private LoggerProxy() {
    }

    public static void printable(boolean on) {
        printable = on;
    }

    public static boolean isPrintable() {
        return printable;
    }
}
