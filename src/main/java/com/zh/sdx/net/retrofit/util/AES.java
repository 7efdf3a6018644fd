/*
 * AES helpers in two pairs. aesEncrypt/aesDecrypt use the key bytes as given, with ECB, PKCS5
 * padding and MIME Base64. encrypt/decrypt pad the key to 32 bytes and encode the ciphertext as
 * uppercase hex before Base64. Output from one pair can only be read by its own counterpart.
 */
package com.zh.sdx.net.retrofit.util;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import java.util.Base64;

public class AES {

    public static String aesEncrypt(String str, String key) throws Exception {
        // Null text or key returns null. The UTF-8 key must be 16, 24 or 32 bytes long, or init
        // throws InvalidKeyException.
        if (str == null || key == null) return null;
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("utf-8"), "AES"));
        byte[] bytes = cipher.doFinal(str.getBytes("utf-8"));
        // The MIME encoder inserts '\n' after every 76 output characters; the MIME decoder in
        // aesDecrypt skips those line breaks.
        return Base64.getMimeEncoder(76, new byte[]{'\n'}).encodeToString(bytes);
    }

    public static String aesDecrypt(String str, String key) throws Exception {
        if (str == null || key == null) return null;
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes("utf-8"), "AES"));
        byte[] bytes = Base64.getMimeDecoder().decode(str);
        bytes = cipher.doFinal(bytes);
        return new String(bytes, "utf-8");
    }


    //加密
    public static String encrypt(String sSrc, final String sKey) throws Exception {
        if (sKey == null) {
            throw new IllegalArgumentException("Argument sKey is null.");
        }
        byte[] bytes = sKey.getBytes("utf-8");
        // The key is forced to 32 bytes: extra bytes are dropped and missing ones become 0x20. For
        // example, a 10-byte key keeps bytes 0–9 and fills 10–31 with spaces.
        byte[] raw = new byte[32];//初始整个32位
        for (int i = 0; i < 32; i++) {
            if (bytes.length > i) {
                raw[i] = bytes[i];//原样赋值
            } else {
                // 不足部分空位补位0x20（空格）作为秘钥
                raw[i] = 32;
            }

        }
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        // Plain "AES" uses the provider's default mode and padding; decrypt builds its cipher the
        // same way.
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        byte[] encrypted = cipher.doFinal(sSrc.getBytes("UTF-8"));


        //base64 + 十六进制
        String str = parseByte2HexStr(encrypted);
        return Base64.getMimeEncoder(76, new byte[]{'\n'}).encodeToString(str.getBytes("UTF-8"));
    }
    //解密
    public static String decrypt(String sSrc, final String sKey) throws IOException, NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        if (sKey == null) {
            throw new IllegalArgumentException("499");
        }

        // Same key expansion as in encrypt, so one sKey gives the same AES key in both directions.
        byte[] keyBytes = sKey.getBytes("utf-8");
        byte[] raw = new byte[32];//初始整个32位
        for (int i = 0; i < 32; i++) {
            if (keyBytes.length > i) {
                raw[i] = keyBytes[i];//原样赋值
            } else {
                raw[i] = 32;
            }

        }
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);

        // 先用base64解密
        byte[] encrypted1 = Base64.getMimeDecoder().decode(sSrc);
        //十六进制字符 转 16进制数组
        byte[] hexDecoder = parseHexStr2Byte(new String(encrypted1,"utf-8"));

        // A wrong key or altered text normally fails here with BadPaddingException.
        byte[] original = cipher.doFinal(hexDecoder);
        String originalString = new String(original, "utf-8");
        return originalString;
    }

    /**
     * Uppercase hex, two characters per byte. The & 0xFF mask maps signed bytes to 0–255, and
     * single digits get a leading zero: -1 becomes "FF" and 10 becomes "0A".
     */
    public static String parseByte2HexStr(byte buf[]) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < buf.length; i++) {
            String hex = Integer.toHexString(buf[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            sb.append(hex.toUpperCase());
        }
        return sb.toString();
    }
    /**
     * Reads hex digit pairs, high digit first. An empty string returns null, an odd length drops
     * the last character, and a non-hex character throws NumberFormatException.
     */
    public static byte[] parseHexStr2Byte(String hexStr) {
        if (hexStr.length() < 1)
            return null;
        byte[] result = new byte[hexStr.length()/2];
        for (int i = 0;i< hexStr.length()/2; i++) {
            int high = Integer.parseInt(hexStr.substring(i*2, i*2+1), 16);
            int low = Integer.parseInt(hexStr.substring(i*2+1, i*2+2), 16);
            // The byte cast wraps 128–255 to negative values; for example, "FF" gives 15*16+15 =
            // 255, which becomes -1.
            result[i] = (byte) (high * 16 + low);
        }
        return result;
    }

    /**
     * Demo entry point: decrypts a fixed sample with encryKey and prints the result, or prints the
     * stack trace on any exception.
     */
    public static void main(String[] args) {
        try {
            String str = "OTg4M0RCMzM4Mzk3RjJFMzZFNjhDMzQwNTdGOEQ4NDVGRkE1QjAwQUUzQUJGNzAwNkJDODZFRkYyMDQ1M0M2NTMxNjc2NkYyRjdFRkY3RjBFOTM5MkE0MTIyRUY1QjdERUFDMENCMDMzOENBRTU5RUY4Qzk3NUI3NUVCOTkwRDhBRTUwRjA0QkFCOERGMjkyMjg1MDYyMjY4MUIxMzUxOENBOTRFRUVEODMwODMxQjkyMTQ5QzlBQzQ5MEM3ODkyMjczRjcyQjA1MjlGRjFERDVCMzA3MEVBNTAwNUU5N0MzMzM2NDZCODYwOTc4QkVDODZFNjFDNjk1MDhFREQ3MEE4RjgyOTU1NDZDQkNDMjVGQkY5RThBN0FCN0VEMjQ3MDVEMUQ2MTkxODc5NURBMDVCMEFEODhGNjMxRjM0OTg1MDVEOTlDODQ4RDJGNjkxNzg2REJCQUExRTYwNzMzNDQ2NzAwRUNCRkY3RDZDNDhENTc3RTg4NEZFNzU3OTYy";
            String encryKey = "YOUR_AES_KEY";
            String key = decrypt(str, encryKey);
            System.out.println("解密：" + key);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
