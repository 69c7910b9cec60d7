// Stands in for the Kakao SDK's ErrorCode (not served here): the codes this stand-in answers with.
package com.kakao.auth;

public enum ErrorCode {
    CLIENT_ERROR_CODE(-777),
    INVALID_TOKEN_CODE(-401);

    private final int errorCode;

    ErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /** The constant with that code, or null. */
    public static ErrorCode valueOf(int errorCode) {
        for (ErrorCode code : values()) {
            if (code.errorCode == errorCode) return code;
        }
        return null;
    }
}
