package com.zallador.installer.security;

import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts installer data: Base64 of a 12-byte IV, then the AES-GCM ciphertext with its 16-byte tag.
 */
public class AESGCMDecrypt {

    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;

    public AESGCMDecrypt() {
    }

    /**
     * @param key the AES key itself: 16, 24 or 32 bytes
     */
    public byte[] decryptBase64EncodedData(byte[] base64Data, byte[] key) throws Exception {
        byte[] data = Base64.getDecoder().decode(base64Data);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // The key length picks AES-128, AES-192 or AES-256; any other length makes init throw. The
        // first 12 bytes are the IV.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"),
                new GCMParameterSpec(TAG_BITS, Arrays.copyOfRange(data, 0, IV_LENGTH)));
        // The tag is checked before any plaintext is returned, so a wrong key, altered data or
        // input shorter than IV plus tag throws.
        return cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
    }
}
