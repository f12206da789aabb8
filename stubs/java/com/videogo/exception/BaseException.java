/*
 * Stand-in for the EZVIZ EZ Open SDK's com.videogo.exception.BaseException, which no package
 * registry serves: the checked exception the SDK's cloud calls throw, carrying an ErrorInfo.
 */
package com.videogo.exception;

import com.videogo.errorlayer.ErrorInfo;

public class BaseException extends Exception {

    private static final long serialVersionUID = 1L;

    private final ErrorInfo errorInfo;

    public BaseException(String message, int errorCode) {
        super(message + " (" + errorCode + ")");
        this.errorInfo = new ErrorInfo(errorCode, message);
    }

    /** The ErrorInfo describing the failure. */
    public Object getObject() {
        return errorInfo;
    }
}
