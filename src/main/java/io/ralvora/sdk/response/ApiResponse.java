package io.ralvora.sdk.response;

/**
 * Marks a class that a response body of the API is parsed into.
 */
public interface ApiResponse {
}
