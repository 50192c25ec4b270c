/*
 * Holds a GIF's source and poster details as public ApiResponse fields.
 */
package io.ralvora.sdk.response;

public class GIFAttribution implements ApiResponse {

    public String source;

    public String source_tld;

    public String display_name;

    public String username;

    public String avatar_url;

    public int is_public;

}
