package com.hihonor.hm.networkkit.strategies.exception;

import lib.network.kit.common.exception.ExceptionMessages;
import lib.network.kit.common.exception.CodedException;

import java.net.UnknownHostException;

public class SystemDnsException extends UnknownHostException implements CodedException {

    private static final int CODE = 10006010;

    public SystemDnsException(String host) {
        // The failing host name is kept in the message, which messageWithCode formats together
        // with the code from getCode.
        super("System dns exception, host=" + host);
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
