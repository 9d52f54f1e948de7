/*
 * Handles a request given as resource, action and body strings.
 */
package com.solvolio.dotnet;

public interface XamarinApi {
    String handleRequest(String resource, String action, String body);
}
