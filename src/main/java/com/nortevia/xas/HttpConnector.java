/*
 * Holds one server address, fixed at construction and readable through the public final url field.
 */
package com.nortevia.xas;

/**
 * The app shield's connection to its server: the xasservice.do address that setXASContext gives
 * it, where the native check sends the app's information.
 */
public class HttpConnector {
    public final String url;

    public HttpConnector(String url) {
        this.url = url;
    }
}
