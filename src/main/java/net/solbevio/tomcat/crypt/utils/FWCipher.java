/*
 * Turns a stored Base64 credential back into text by AES decryption under the fixed key; each call
 * builds its own Cipher, so calls share no state.
 */
package net.solbevio.tomcat.crypt.utils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts stored credentials: Base64 text of AES/ECB/PKCS5Padding cipher text under the key held here.
 */
public class FWCipher {
    private static final byte[] KEY = HexFormat.of().parseHex("d82302426641113bfd077ecce3a9b3b6");

    public String decrypt(String encrypted) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"));
        // Bad Base64 or bad padding throws to the caller.
        byte[] plain = cipher.doFinal(Base64.getDecoder().decode(encrypted));
        return new String(plain, StandardCharsets.UTF_8);
    }
}
