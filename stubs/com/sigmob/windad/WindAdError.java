// Stand-in for com.sigmob.windad.WindAdError (Sigmob ad SDK): an error code and message.
package com.sigmob.windad;

public class WindAdError {
    public static final int NO_FILL = 1000;
    public static final int NOT_READY = 1001;

    private final int errorCode;
    private final String message;

    public WindAdError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
