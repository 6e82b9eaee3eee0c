/*
 * Pins DigestUtil.generateResponse to a known digest answer. The user, realm, nonce, URI, qop,
 * nonce count, client nonce, password and method go in, in that order, and the hex hash must match
 * exactly.
 */
package com.tordevia.vlc.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DigestUtilTest {

    @Test
    public void responseIsRfc2617s() {
        // the example of RFC 2617, section 3.5
        assertEquals("6629fae49393a05397450978507c4ef1", DigestUtil.generateResponse("Mufasa", "testrealm@host.com",
                "dcd98b7102dd2f0e8b11d0f600bfb0c093", "/dir/index.html", "auth", "00000001", "0a4f113b",
                "Circle Of Life", "GET"));
    }
}
