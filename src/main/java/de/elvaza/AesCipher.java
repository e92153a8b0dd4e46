/*
 * Encrypts and decrypts strings with AES under a key derived from a password, and carries the
 * ciphertext as uppercase hex text. encryptString takes the string's bytes, hashes the password
 * into a 16-byte key, encrypts and hex-encodes the result. decryptString derives the same key,
 * decodes the hex and decrypts back to a string. Both sides use getBytes and new String without a
 * charset, so they must run with the same default charset.
 */
package de.elvaza;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {

    public static String encryptString(String password, String source)
            throws java.security.InvalidKeyException,
            java.security.NoSuchAlgorithmException,
            javax.crypto.BadPaddingException,
            javax.crypto.IllegalBlockSizeException,
            javax.crypto.NoSuchPaddingException {
        byte[] pwdBytes = password.getBytes();
        byte[] src = source.getBytes();
        byte[] rawKey = deriveKey(pwdBytes);
        byte[] result = aesEncrypt(rawKey, src);
        return toHex(result);
    }

    /**
     * A null array gives an empty string. Each byte becomes exactly two digits, so the result is
     * twice the array length.
     */
    public static String toHex(byte[] buf) {
        if (buf == null) {
            return "";
        }
        StringBuffer result = new StringBuffer(2 * buf.length);
        for (int i = 0; i < buf.length; i++) {
            appendHexByte(result, buf[i]);
        }
        return result.toString();
    }

    private static void appendHexByte(StringBuffer result, byte b) {
        final String HEX = "0123456789ABCDEF";
        // The mask removes sign extension: byte 0xFF (-1) shifts to -1, which masks to 15, giving
        // "FF". Byte 0x3A gives "3A".
        result.append(HEX.charAt((b >> 4) & 0x0f)).append(HEX.charAt(b & 0x0f));
    }

    public static byte[] fromHex(String hexString) {
        // An odd trailing character is ignored, so "3AF" decodes only "3A". Each pair is parsed in
        // base 16, so "FF" is 255 and is stored as byte -1. A non-hex pair throws
        // NumberFormatException.
        int strLength = hexString.length() / 2;
        final byte[] raw = new byte[strLength];
        for (int i = 0; i < strLength; i++) {
            final int high = Integer.valueOf(hexString.substring(i * 2, i * 2 + 2), 16);
            raw[i] = (byte) high;
        }
        return raw;
    }

    private static byte[] aesEncrypt(byte[] key, byte[] clear)
            throws java.security.InvalidKeyException,
            java.security.NoSuchAlgorithmException,
            javax.crypto.BadPaddingException,
            javax.crypto.IllegalBlockSizeException,
            javax.crypto.NoSuchPaddingException {
        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
        // The transformation names only the algorithm, so mode and padding come from the
        // provider's defaults, which decryption must share.
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        return cipher.doFinal(clear);
    }

    public static String decryptString(String password, String encrypted)
            throws java.security.InvalidKeyException,
            java.security.NoSuchAlgorithmException,
            javax.crypto.BadPaddingException,
            javax.crypto.IllegalBlockSizeException,
            javax.crypto.NoSuchPaddingException {
        byte[] pwdBytes = password.getBytes();
        byte[] rawKey = deriveKey(pwdBytes);
        final byte[] enc = fromHex(encrypted);
        byte[] result = aesDecrypt(rawKey, enc);
        return new String(result);
    }

    private static byte[] deriveKey(byte[] seed)
            throws NoSuchAlgorithmException {
        // SHA-1 yields 20 bytes and copyOf keeps the first 16, a 128-bit AES key, so equal
        // passwords give equal keys.
        return Arrays.copyOf(MessageDigest.getInstance("SHA-1").digest(seed), 16);
    }

    private static byte[] aesDecrypt(byte[] key, byte[] encrypted)
            throws java.security.InvalidKeyException,
            java.security.NoSuchAlgorithmException,
            javax.crypto.BadPaddingException,
            javax.crypto.IllegalBlockSizeException,
            javax.crypto.NoSuchPaddingException {
        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        return cipher.doFinal(encrypted);
    }
}
