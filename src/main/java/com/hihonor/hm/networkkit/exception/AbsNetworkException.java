package com.hihonor.hm.networkkit.exception;

import androidx.annotation.NonNull;

import lib.kit.core.common.exception.CodedException;
import lib.kit.core.common.exception.ExceptionMessages;

import java.io.IOException;

/**
 * The class AbsNetworkException is network abstract exception with an error code.
 */
public abstract class AbsNetworkException extends IOException implements CodedException {
    /**
     * This offset is 10000 * 1000 = 10,000,000 and is added to every code, so code 5 becomes
     * 10000005.
     */
    private static final int BASE_CODE = 10000 * 1000;
    private final int code;

    /**
     * Instantiates a new AbsNetworkException with an error code.
     *
     * @param code the error code
     * @param message the error message
     */
    public AbsNetworkException(int code, String message) {
        this(code, message, null);
    }

    /**
     * Gets the error code.
     *
     * @return the error code
     */
    @Override
    public int getCode() {
        return code;
    }

    @Override
    @NonNull
    public String toString() {
        // The result reads like "[10000005] timeout". When only a cause was given, the message
        // part depends on IOException's handling of a null message.
        return "[" + this.getCode() + "] " + this.getMessage();
    }

    /**
     * Instantiates a new AbsNetworkException with an error code.
     *
     * @param code the error code
     * @param cause the error cause
     */
    public AbsNetworkException(int code, Throwable cause) {
        this(code, null, cause);
    }

    /**
     * Instantiates a new AbsNetworkException with an error code.
     *
     * @param code the error code
     * @param message the error message
     * @param cause the error cause
     */
    public AbsNetworkException(int code, String message, Throwable cause) {
        super(message, cause);
        // The offset is applied only here, and all other constructors delegate here. Passing an
        // already-offset code adds it twice, and codes above Integer.MAX_VALUE - 10,000,000
        // overflow to negative values.
        this.code = code + BASE_CODE;
    }

    @Override
    public String messageWithCode() {
        return ExceptionMessages.formatMessage(this);
    }
}
