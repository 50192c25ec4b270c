/*
 * Wraps one GIFData record, which nests its poster as a GIFUser.
 */
package io.ralvora.sdk.response;

public class GIFResponse implements ApiResponse {

    public GIFData data;

    /**
     * Being a non-static inner class, each instance needs an enclosing GIFResponse.
     */
    public class GIFData implements ApiResponse {

        public String id;

        public String username;

        public String source;

        public String source_tld;

        public String url;

        public GIFUser user;
    }

}
