/*
 * Encrypts text to lower-case hex and back with DES. encrypt turns the text into UTF-8 bytes,
 * enciphers them and writes two hex digits per byte; decrypt checks and reads the hex, deciphers
 * it and decodes the UTF-8. Both go through run, which turns every cipher error into an
 * IllegalArgumentException.
 */
package utils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES codec shared by the app and its back end: every request value is sent encrypted and every
 * successful reply's msg comes back encrypted. The cipher text is written as lower-case hex, so it
 * can stand in a URL as it is. A null plain text encrypts like "".
 */
public class CipherCodec {

    private static final byte[] KEY = "yihuoxfy".getBytes(StandardCharsets.US_ASCII);

    public String encrypt(String plain) {
        // PKCS5 padding rounds up to whole 8-byte blocks: an empty value gives 8 bytes (16 hex
        // digits), and 8 bytes of text give 16 bytes (32 digits).
        byte[] bytes = run(Cipher.ENCRYPT_MODE, (plain == null ? "" : plain).getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking after the shift drops the sign: byte -85 (0xAB) gives the digits a and b.
            hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return hex.toString();
    }

    /**
     * @throws IllegalArgumentException when the text is not cipher text of this codec
     */
    public String decrypt(String hex) {
        // Every byte needs two digits, so text of odd length cannot be cipher text.
        if (hex == null || hex.length() % 2 != 0) {
            throw new IllegalArgumentException("not cipher text: " + hex);
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int high = Character.digit(hex.charAt(2 * i), 16);
            int low = Character.digit(hex.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) {
                throw new IllegalArgumentException("not cipher text: " + hex);
            }
            // Rebuilds the byte: a and b give 10 << 4 | 11 = 171, which is stored as -85.
            bytes[i] = (byte) (high << 4 | low);
        }
        return new String(run(Cipher.DECRYPT_MODE, bytes), StandardCharsets.UTF_8);
    }

    private static byte[] run(int mode, byte[] input) {
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(KEY, "DES"));
            return cipher.doFinal(input);
        } catch (GeneralSecurityException e) {
            // Bad padding and input whose length is not a multiple of 8 both end up here.
            throw new IllegalArgumentException(e);
        }
    }
}
