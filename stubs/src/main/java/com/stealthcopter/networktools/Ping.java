/* Stand-in for the AndroidNetworkTools library (com.stealthcopter.networktools), which no registry here serves: a small replacement written from its callers that pings a host and times the answer. */
package com.stealthcopter.networktools;

import com.stealthcopter.networktools.ping.PingResult;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Pings a host a number of times, each with a timeout: an echo (InetAddress.isReachable), or where that gets
 * no answer a TCP connection to port 80, timed. The host is reachable if any attempt was answered.
 */
public class Ping {
    private static final int TCP_PORT = 80;
    private final String address;
    private int timeOutMillis = 1000;
    private int times = 1;

    private Ping(String address) {
        this.address = address;
    }

    public static Ping onAddress(String address) {
        return new Ping(address);
    }

    public Ping setTimeOutMillis(int timeOutMillis) {
        this.timeOutMillis = Math.max(1, timeOutMillis);
        return this;
    }

    public Ping setTimes(int times) {
        this.times = Math.max(1, times);
        return this;
    }

    /** Blocks until every attempt has been answered or timed out. */
    public PingResult doPing() {
        PingResult result = new PingResult(address);
        InetAddress target;
        try {
            target = InetAddress.getByName(address);
        } catch (IOException e) {
            result.error = "unknown host: " + e.getMessage();
            return result;
        }
        result.ip = target.getHostAddress();
        long totalNanos = 0;
        for (int attempt = 0; attempt < times; attempt++) {
            result.attempts++;
            long start = System.nanoTime();
            if (answers(target)) {
                totalNanos += System.nanoTime() - start;
                result.answered++;
            }
        }
        result.isReachable = result.answered > 0;
        if (result.isReachable) {
            result.timeTaken = totalNanos / 1e6f / result.answered;
        } else {
            result.error = "no answer within " + timeOutMillis + " ms";
        }
        return result;
    }

    private boolean answers(InetAddress target) {
        try {
            if (target.isReachable(timeOutMillis)) return true;
        } catch (IOException ignored) {
            // fall through to the TCP attempt
        }
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(target, TCP_PORT), timeOutMillis);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
