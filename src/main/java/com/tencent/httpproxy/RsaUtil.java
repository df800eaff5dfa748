/*
 * Offers two static RSA helpers built on the standard Java crypto API. One turns a Base64 PKCS#8
 * string into a private key; the other encrypts bytes with such a key using PKCS#1 v1.5 padding,
 * so parse first, then encrypt.
 */
package com.tencent.httpproxy;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;

public final class RsaUtil {
    private static String rsaAlgorithm = "RSA";

    /**
     * 使用私钥加密
     */
    public static byte[] rsaEncrypt(byte[] content, PrivateKey privateKey) {
        byte[] result = null;
        try {
            // Any failure, such as a missing provider or input too long for the key, is printed
            // and leaves the result null.
            Cipher cipher = Cipher.getInstance("RSA/NONE/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, privateKey);
            result = cipher.doFinal(content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 字符串转换成PrivateKey
     *
     * @param key 私钥字符串
     * @return 私钥
     */
    public static PrivateKey parsePrivateKey(String key) throws Exception {
        try {
            // Known failures are rethrown as plain Exceptions with messages; a malformed Base64
            // string raises IllegalArgumentException, which is not caught here and propagates.
            byte[] encode = android.util.Base64.decode(key, android.util.Base64.DEFAULT);
            PKCS8EncodedKeySpec pkcs8EncodedKeySpec = new PKCS8EncodedKeySpec(encode);
            KeyFactory keyFactory = KeyFactory.getInstance(rsaAlgorithm);
            PrivateKey myprikey = (RSAPrivateKey) keyFactory.generatePrivate(pkcs8EncodedKeySpec);
            return myprikey;
        } catch (NoSuchAlgorithmException e) {
            throw new Exception("无此算法");
        } catch (InvalidKeySpecException e) {
            throw new Exception("私钥非法");
        }catch (NullPointerException e) {
            throw new Exception("私钥数据为空");
        }


    }


}
