// Stand-in for the scan library's result parser (not served by any registry): turns a scanned
// code into the address of a page that looks it up, written from its one caller.
package com.simpletool.scanlibrary;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ScanResultParser {

    /**
     * @param from where the lookup comes from ("ewmjump" for the browser's scanner)
     * @param type the kind of code ("barcode" for a 13-digit product code)
     * @param code the scanned text
     * @return the address of the lookup page for the code
     */
    public static String parse(String from, String type, String code) {
        try {
            return "http://nav.example/dh?name=" + URLEncoder.encode(from, "UTF-8")
                    + "&type=" + URLEncoder.encode(type, "UTF-8")
                    + "&text=" + URLEncoder.encode(code, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
