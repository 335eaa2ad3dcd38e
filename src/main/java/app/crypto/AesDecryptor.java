/*
 * Turns Base64 text into plaintext with AES under a key made from a string's bytes, and
 * decryptToString wraps decrypt and reads the resulting bytes as UTF-8.
 */
package app.crypto;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesDecryptor {
    Cipher cipher = null;
    private SecretKeySpec key = null;
    private byte[] keyBytes = null;

    public AesDecryptor(String keyString) throws IllegalArgumentException {
        // Only the raw key bytes are kept here; the cipher and key spec are rebuilt on every
        // decrypt call, so a key of unusable length only shows up there, when init fails.
        this.keyBytes = keyString.getBytes();
    }

    protected byte[] decrypt(String encryptedData) {
        byte[] decryptedData = null;
        try {
            this.cipher = Cipher.getInstance("AES");
            this.key = new SecretKeySpec(this.keyBytes, "AES");
            this.cipher.init(Cipher.DECRYPT_MODE, this.key);
            // The input is Base64-decoded before decryption; any failure in these steps is printed
            // and leaves the returned array null.
            decryptedData = this.cipher.doFinal(Base64.decode(encryptedData.getBytes(), Base64.DEFAULT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decryptedData;
    }

    public String decryptToString(String encryptedData) {
        return new String(decrypt(encryptedData), Charset.forName("UTF-8"));
    }
}
