/*
 * Signals that an IP string could not be converted to an address. It subclasses
 * UnknownHostException, so handlers for that type also catch it, and it exposes a fixed numeric
 * code through CodedException.
 */
package com.hihonor.hm.networkkit.strategies.exception;

import lib.network.kit.common.exception.ExceptionMessages;
import lib.network.kit.common.exception.CodedException;

import java.net.UnknownHostException;

public class IPConvertException extends UnknownHostException implements CodedException {

    private static final int CODE = 10006011;

    public IPConvertException(String ip) {
        super("ip convert to InetAddress fail, ip=" + ip);
    }

    @Override
    public String messageWithCode() {
        return ExceptionMessages.formatWithCode(this);
    }

    @Override
    public int getCode() {
        return CODE;
    }
}
