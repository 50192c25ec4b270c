package io.ralvora.sdk.response;

/**
 * The answer of a call that returns nothing but its success.
 */
public class GenericApiResponse implements ApiResponse {
}
