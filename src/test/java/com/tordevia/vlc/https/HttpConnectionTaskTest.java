/*
 * Checks that getNonceFromAuthHeadValue returns the quoted nonce whole, even after a bare stale
 * token.
 */
package com.tordevia.vlc.https;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HttpConnectionTaskTest {

    @Test
    public void theNonceIsReadWholeFromTheChallenge() {
        assertEquals("\"bm9uY2U=\"", HttpConnectionTask.getNonceFromAuthHeadValue(
                "Digest realm=\"nvswsu\",stale,nonce=\"bm9uY2U=\",qop=\"auth\""));
    }
}
