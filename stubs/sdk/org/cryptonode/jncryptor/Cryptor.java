/*
 * Stand-in for the Cryptor helper that the app's build took from beside the JNCryptor library (the
 * library served by the registry has no such class): encode() encrypts a request body with the
 * real AES256JNCryptor and gives it as Base64 text, which the server stand-in decrypts with the
 * same password.
 */
package org.cryptonode.jncryptor;

import android.util.Base64;

public class Cryptor {
    public static final String PASSWORD = "wxreader-stand-in";

    public static String encode(String text) {
        try {
            byte[] data = new AES256JNCryptor().encryptData(text.getBytes("UTF-8"), PASSWORD.toCharArray());
            return Base64.encodeToString(data, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
