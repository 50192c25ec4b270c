package io.ralvora.sdk.internal;

import io.ralvora.sdk.response.ErrorResponse;

/**
 * An error that the server answered, with the body that it sent.
 */
public class ApiException extends Exception {

    private final ErrorResponse errorResponse;

    public ApiException(ErrorResponse errorResponse) {
        super(errorResponse.getServerStatus() + ": " + errorResponse.getMessage());
        this.errorResponse = errorResponse;
    }

    public ErrorResponse getErrorResponse() {
        return errorResponse;
    }
}
