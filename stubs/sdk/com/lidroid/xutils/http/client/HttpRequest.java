// Stand-in for xUtils 2: the HTTP methods a send can use.
package com.lidroid.xutils.http.client;

public final class HttpRequest {
    private HttpRequest() {
    }

    public enum HttpMethod {
        /**
         * Only POST exists here; xUtils also offers GET, PUT, DELETE and others.
         */
        POST
    }
}
