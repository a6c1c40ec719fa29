package com.hihonor.hm.common.exception;

import androidx.annotation.Nullable;

import com.hihonor.hm.common.error.CodedException;
import com.hihonor.hm.common.error.ExceptionMessages;

import java.io.IOException;

/**
 * IO异常的基础类
 */
public abstract class BaseIOException extends IOException implements CodedException {

    private final int code;

    /**
     * BaseIOException
     *
     * @param code 错误码
     * @param msg  错误信息
     */
    public BaseIOException(int code, String msg) {
        super(msg);
        this.code = code;
    }

    /**
     * BaseIOException
     *
     * @param code  错误码
     * @param cause Throwable
     */
    public BaseIOException(int code, Throwable cause) {
        // With only a cause, the message becomes the cause's toString(), or null when the cause is
        // null.
        super(cause);
        this.code = code;
    }

    /**
     * BaseIOException
     *
     * @param code  错误码
     * @param msg   错误信息
     * @param cause Throwable
     */
    public BaseIOException(int code, String msg, Throwable cause) {
        super(msg, cause);
        this.code = code;
    }

    /**
     * 获取错误码
     *
     * @return code int
     */
    public int getCode() {
        return code;
    }

    /**
     * Overridden only to mark the message as nullable; the value is unchanged.
     */
    @Nullable
    @Override
    public String getMessage() {
        return super.getMessage();
    }

    @Override
    public String messageWithCode() {
        // The code-prefixed text is built by ExceptionMessages from this exception.
        return ExceptionMessages.withCode(this);
    }
}
