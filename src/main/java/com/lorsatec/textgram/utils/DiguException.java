/*
 * Checked exception that carries a message, a cause or both, plus an integer status code. The code
 * stays -1 unless one of the two constructors that take statusCode sets it.
 */
package com.lorsatec.textgram.utils;

/**
 * 异常类
 */
public class DiguException extends Exception {

    private static final long serialVersionUID = -2623309261327598087L;
    /**
     * -1 means no status code was supplied.
     */
    private int statusCode = -1;

    public DiguException(String msg) {
        super(msg);
    }

    public DiguException(Exception cause) {
        super(cause);
    }

    public DiguException(String msg, int statusCode) {
        super(msg);
        this.statusCode = statusCode;
    }

    public DiguException(String msg, Exception cause) {
        super(msg, cause);
    }

    public DiguException(String msg, Exception cause, int statusCode) {
        super(msg, cause);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return this.statusCode;
    }
}
