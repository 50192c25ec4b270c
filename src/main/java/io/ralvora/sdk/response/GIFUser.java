/*
 * Profile fields for a GIF poster; is_public is an int, defaulting to 0.
 */
package io.ralvora.sdk.response;

public class GIFUser implements ApiResponse {

    public String avatar_url;
    public String display_name;
    public String username;
    public int is_public;
}
