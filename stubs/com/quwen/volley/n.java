package com.quwen.volley;

/**
 * Stand-in for the volley fork under its obfuscated names (not served by any registry): a
 * request that can be cancelled; b() cancels it (this stand-in runs nothing, so there is nothing
 * to stop).
 */
public class n {

    public void b() {
    }
}
