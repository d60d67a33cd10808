/*
 * Round-trips non-ASCII text mixed with URL-special characters through CipherCodec, checking that
 * the cipher text is lowercase hex of at least 16 characters, that null encrypts like the empty
 * string, and that non-hex or shortened input throws IllegalArgumentException.
 */
package utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The codec every request value and reply goes through. */
public class CipherCodecTest {

    /** Cipher text stands in a URL unescaped, reads back, treats null as "", and refuses other text. */
    @Test
    public void urlSafeRoundTrip() {
        CipherCodec c = new CipherCodec();
        String plain = "课程 a&b=1?#+/%";
        String hex = c.encrypt(plain);
        assertTrue(hex.matches("[0-9a-f]{16,}"));
        assertEquals(plain, c.decrypt(hex));
        assertEquals(c.encrypt(""), c.encrypt(null));
        assertEquals("", c.decrypt(c.encrypt(null)));
        assertThrows(IllegalArgumentException.class, () -> c.decrypt("zz"));
        assertThrows(IllegalArgumentException.class, () -> c.decrypt(hex.substring(2)));
    }
}
