/*
 * Encrypts strings with RSA under OAEP padding (SHA-1 with MGF1) and returns the ciphertext as
 * Base64 without line breaks. loadPublicKey turns PEM text or bare Base64 of an X.509 public key
 * into a PublicKey; setPublicKey stores a default key for encrypt. Each encrypt call creates a new
 * Cipher and keeps it and the last ciphertext in fields.
 */
package info.mobile100.simmap.device;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RsaCipher {
    PublicKey publicKey;
    byte[] encryptedData;
    Cipher cipher;


    /**
     * args[0] must be the String to encrypt and an optional args[1] a PublicKey; with one argument
     * the key from setPublicKey is used. With a 2048-bit key OAEP SHA-1 fits at most 256 - 2*20 -
     * 2 = 214 bytes of UTF-8 input.
     */
    public String encrypt(Object... args) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException,
            IllegalBlockSizeException, BadPaddingException {

        String rawString = (String) args[0];
        PublicKey pubKey = args.length == 1 ? publicKey : (PublicKey) args[1];
        cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA1AndMGF1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, pubKey);
        encryptedData = cipher.doFinal(rawString.getBytes(Charset.forName("UTF-8")));
        return Base64.encodeToString(encryptedData, Base64.NO_WRAP);
    }

    /**
     * Strips the BEGIN/END PUBLIC KEY markers if present, decodes the rest, and returns null when
     * the bytes are not a valid RSA key spec.
     */
    public static PublicKey loadPublicKey(String key) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException,
            IllegalBlockSizeException, BadPaddingException {

        try {
            String publicKeyPEM;
            if (key.contains("-----BEGIN PUBLIC KEY-----") || key.contains("-----END PUBLIC KEY-----")) {
                publicKeyPEM = key.replace("-----BEGIN PUBLIC KEY-----", "").replace("-----END PUBLIC KEY-----", "");
            } else {
                publicKeyPEM = key;
            }
            byte[] publicKeyBytes = Base64.decode(publicKeyPEM, Base64.DEFAULT);
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(publicKeyBytes);
            return KeyFactory.getInstance("RSA").generatePublic(keySpec);

        } catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
            e.printStackTrace();
        }
        return null;
    }


    public void setPublicKey(PublicKey publicKey) {
        this.publicKey = publicKey;
    }

}
