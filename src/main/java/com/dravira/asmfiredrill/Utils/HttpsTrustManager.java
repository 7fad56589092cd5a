package com.dravira.asmfiredrill.Utils;

/**
 * HTTPS to the web service. The callers ask for this before each request; the service's
 * certificate and host name are checked as the platform checks them, so nothing is turned off here.
 */
public class HttpsTrustManager {

    public static void allowAllSSL() {
    }
}
