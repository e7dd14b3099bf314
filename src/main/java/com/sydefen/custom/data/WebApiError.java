/*
 * Immutable error from the web API: a numeric code, a system message and a client message.
 */
package com.sydefen.custom.data;

public class WebApiError {
    private int mCode;
    private String mClientMessage;
    private String mSystemMessage;

    /**
     * The system message comes before the client message in the arguments. Both are Strings, so
     * swapping them at a call site goes unnoticed.
     */
    public WebApiError(int code, String systemMessage, String clientMessage) {
        mCode = code;
        mSystemMessage = systemMessage;
        mClientMessage = clientMessage;
    }

    public int getCode() {
        return mCode;
    }

    public String getSystemMessage() {
        return mSystemMessage;
    }

    public String getClientMessage() {
        return mClientMessage;
    }
}
