package io.ralvora.sdk.response;

/**
 * The body of an error answer: the server's status code, such as EMAIL_IN_USE, and a message.
 */
public class ErrorResponse implements ApiResponse {

    private String status;

    private String message;

    public String getServerStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
