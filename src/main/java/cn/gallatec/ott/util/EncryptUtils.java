/*
 * Encrypts text with AES under a fixed 16-byte key held in the class, then Base64-encodes the
 * ciphertext so it can travel as a plain JSON string.
 */
package cn.gallatec.ott.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.lang3.StringUtils;

/**
 * 播放地址加密工具
 */
public class EncryptUtils {

    /**
     * AES密钥（16字节），客户端用同一密钥解密
     */
    private static final SecretKeySpec AES_KEY = new SecretKeySpec("GallatecOttKlxt1".getBytes(StandardCharsets.UTF_8), "AES");

    /**
     * AES/ECB/PKCS5Padding加密后Base64编码，空串原样返回
     */
    public static String aesEncrypt(String content) {
        // Null, empty and whitespace-only input comes back unchanged, not encrypted.
        if (StringUtils.isBlank(content)) {
            return content;
        }
        try {
            // PKCS5 padding rounds up to whole 16-byte blocks: a 20-byte UTF-8 string gives 32
            // bytes of ciphertext, which is 44 Base64 characters.
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, AES_KEY);
            return Base64.getEncoder().encodeToString(cipher.doFinal(content.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
