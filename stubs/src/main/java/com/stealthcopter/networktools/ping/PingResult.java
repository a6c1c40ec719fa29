/* Stand-in for the AndroidNetworkTools library (com.stealthcopter.networktools), which no registry here serves: a small replacement written from its callers that pings a host and times the answer. */
package com.stealthcopter.networktools.ping;

/** The outcome of a ping, as the caller stores it (serialised field by field). */
public class PingResult {
    public final String host;
    public String ip;
    public boolean isReachable;
    /** Mean answer time of the attempts that were answered, in milliseconds. */
    public float timeTaken;
    public int attempts;
    public int answered;
    public String error;

    public PingResult(String host) {
        this.host = host;
    }
}
