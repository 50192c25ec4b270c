/*
 * Wraps one GIFUser profile in its data field.
 */
package io.ralvora.sdk.response;

public class GIFUserResponse implements ApiResponse {

    public GIFUser data;
}
