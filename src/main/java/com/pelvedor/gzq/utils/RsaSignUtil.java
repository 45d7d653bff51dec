/*
 * Produces a Base64 SHA1-with-RSA signature of a string using a Base64-encoded PKCS#8 RSA private
 * key.
 */
package com.pelvedor.gzq.utils;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

public class RsaSignUtil {

    private static final String SIGN_ALGORITHM = "SHA1WithRSA";

    private static final String CHARSET = "UTF-8";

    private static final String ALGORITHM_RSA = "RSA";

    /**
     * 用私钥对数据做SHA1WithRSA签名
     * @param data 待签名的数据
     * @param privatekey Base64编码的PKCS8私钥
     * @return Base64编码的签名，失败时为null
     */
    public static String sign(String data, String privatekey){
        PrivateKey key = null;
        Signature signature = null;
        String result = null;
        try {
            // The key text is decoded by this package's Base64 class before being parsed as
            // PKCS#8.
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64.decode(privatekey));
            KeyFactory keyfactory = KeyFactory.getInstance(ALGORITHM_RSA);
            key = keyfactory.generatePrivate(keySpec);
            signature = Signature.getInstance(SIGN_ALGORITHM);
            signature.initSign(key);
            // The data is hashed as UTF-8 bytes, so a verifier must encode the same text the same
            // way.
            signature.update(data.getBytes(CHARSET));
            result = Base64.encode(signature.sign());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
