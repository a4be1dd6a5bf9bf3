package com.quwen.volley;

/**
 * Stand-in for the volley fork under its obfuscated names (not served by any registry): a
 * request that can be cancelled; b() cancels it.
 */
public class n {

    private volatile boolean canceled;

    public void b() {
        canceled = true;
    }
}
