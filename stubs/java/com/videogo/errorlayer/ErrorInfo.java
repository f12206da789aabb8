/*
 * Stand-in for the EZVIZ EZ Open SDK's com.videogo.errorlayer.ErrorInfo, which no package
 * registry serves: the error details a BaseException carries.
 */
package com.videogo.errorlayer;

public class ErrorInfo {

    public int errorCode;
    public String description;

    public ErrorInfo(int errorCode, String description) {
        this.errorCode = errorCode;
        this.description = description;
    }
}
