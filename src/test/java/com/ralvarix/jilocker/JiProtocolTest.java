/*
 * Checks the network codec JiEnDeCode and the request-parameter builder under Robolectric. One
 * test round-trips a JSON reply through the encode/decodeEx pair and through the plain
 * encode64/decode64Ex pair. Another feeds both decoders broken input and expects null rather than
 * an exception. The last builds a query string from JiParameters.
 */
package com.ralvarix.jilocker;

import com.ralvarix.jilocker.network.JiEnDeCode;
import com.ralvarix.jilocker.network.JiParameters;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class JiProtocolTest {

    @Test
    public void encodeThenDecodeGivesTheTextBackThroughTheNativeCipher() throws Exception {
        // The sample holds non-ASCII characters, a space and an empty value, so each round trip
        // also covers UTF-8 encoding and decoding.
        String text = "{\"icode\":1,\"errMsg\":\"\",\"nickname\":\"积锁屏 用户\"}";
        String encoded = JiEnDeCode.encode(text.getBytes("UTF-8"));

        assertFalse(encoded.equals(JiEnDeCode.encode64(text.getBytes("UTF-8"))));
        assertFalse(encoded.contains("\n"));
        assertEquals(text, JiEnDeCode.decodeEx(encoded));
        assertEquals(text, JiEnDeCode.decode64Ex(JiEnDeCode.encode64(text.getBytes("UTF-8"))));
    }

    @Test
    public void damagedRepliesDecodeToNull() throws Exception {
        String encoded = JiEnDeCode.encode("{\"icode\":1}".getBytes("UTF-8"));

        // Cutting the last three characters and appending "%!" must make decodeEx give null, as
        // must an HTML error page and an empty string.
        assertNull(JiEnDeCode.decodeEx(encoded.substring(0, encoded.length() - 3) + "%!"));
        assertNull(JiEnDeCode.decodeEx("<html>502 Bad Gateway</html>"));
        assertNull(JiEnDeCode.decodeEx(""));
        assertNull(JiEnDeCode.decode64Ex("@@@"));
    }

    @Test
    public void urlParamsKeepTheOrderAndEncodeTheValues() {
        JiParameters params = new JiParameters();
        params.add("uid", 12);
        params.add("money", 0.5f);
        params.add("nkname", "a b&c");
        // This second add of uid replaces 12 with "34" but keeps uid in its first place, which is
        // why the expected string starts with uid=34 instead of ending with it.
        params.add("uid", "34");
        params.add("t", 1L);
        params.remove("t");

        // Values are form-encoded: the space becomes + and & becomes %26. The float 0.5f prints as
        // 0.5, and the removed t leaves nothing behind.
        assertEquals("uid=34&money=0.5&nkname=a+b%26c", JiEnDeCode.buildUrlParam(params));
    }
}
