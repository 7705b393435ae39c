/*
 * Checks Crypt's byte-wise cipher: encrypt changes the data in place, the first output byte is
 * pinned, and decrypt over the same length restores every byte.
 */
package velnerel.game.ToyZ_Google;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** The text and stage packs are encrypted with Crypt; the scaled values guard against memory edits. */
public class CryptTest
{
    @Test
    public void encryptsWithTheKeyStreamAndDecryptsBack()
    {
        byte[] plain = "<1+2+3\nHello\n".getBytes(StandardCharsets.UTF_8);
        byte[] data = plain.clone();
        Crypt.encrypt(data, 0, data.length);
        // c[i] = p[i] + crc32table[(sum of key bytes up to i) & 0xFF] & 0xFF, key "88Light".
        assertEquals(('<' + 0x9E) & 0xFF, data[0] & 0xFF);
        // decrypt takes only a length and starts at byte 0, matching the offset 0 given to
        // encrypt.
        Crypt.decrypt(data, data.length);
        assertArrayEquals(plain, data);
    }
}
