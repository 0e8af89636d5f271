/*
 * Holds the crypto steps for the payment request. encryptRsa loads an RSA public key from an app
 * asset with loadPublicKey, encrypts with PKCS#1 v1.5 padding, Base64-encodes the ciphertext and
 * passes that text through toHex. hmacSha1Hex and hmacSha1Safe produce a lowercase hex HMAC-SHA1
 * digest. All methods are static and share no state.
 */
package com.bit.thansin.util.mykyataddon;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Formatter;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HmacSha1Signature {

    public static String encryptRsa(Context context, String data) throws IOException {
        System.out.println("\n----------------ENCRYPTION STARTED------------");
        System.out.println("Data Before Encryption :" + data);
        byte[] dataToEncrypt = data.getBytes();
        String encryptedData = null;
        // Any failure returns null instead of throwing. This covers a missing asset, a null key,
        // or input too long for the key: with this padding, a 2048-bit key takes at most 245
        // bytes.
        try {
            PublicKey pubKey = loadPublicKey(context, "wunzin_publickey.pem");
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, pubKey);
            byte[] encryptedBytes = cipher.doFinal(dataToEncrypt);

            byte[] base64Bytes = Base64.encode(encryptedBytes, Base64.NO_WRAP);

            encryptedData = new String(base64Bytes, "UTF-8");
            // Base64 output is plain ASCII, so toHex turns each character into two hex digits and
            // doubles the length.
            encryptedData = toHex(encryptedData);

        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("----------------ENCRYPTION COMPLETED------------");
            encryptedData = null;
        }
        return encryptedData;

    }

    /**
     * Integer.toHexString adds no padding, so a character below 0x10 would give a single digit;
     * for "Ab" the result is "4162".
     */
    public static String toHex(String arg) {
        char[] chars = arg.toCharArray();
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < chars.length; i++) {
            sb.append(Integer.toHexString(chars[i]));
        }
        return sb.toString();
    }

    public static String hmacSha1Hex(String message, String keyString) throws java.security.SignatureException, NoSuchAlgorithmException, InvalidKeyException {

        SecretKeySpec key = new SecretKeySpec(keyString.getBytes(), "HmacSHA1");
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(key);
        byte[] rawHmac = mac.doFinal(message.getBytes());

        // A SHA-1 MAC is 20 bytes, so the result has 40 hex characters.
        return toHexString(rawHmac);
    }

    private static String toHexString(byte[] bytes) {
        Formatter formatter = new Formatter();

        for (byte b : bytes) {
            // Formatter treats a negative byte as unsigned, so -1 prints as "ff" and each byte
            // gives exactly two digits.
            formatter.format("%02x", b);
        }

        return formatter.toString();
    }

    /**
     * Only the three checked exceptions are caught; an unchecked one, such as from a null
     * argument, still reaches the caller.
     */
    public static String hmacSha1Safe(String data, String keyStr) {
        String result = null;
        try {
            result = HmacSha1Signature.hmacSha1Hex(data, keyStr);
        } catch (InvalidKeyException | SignatureException | NoSuchAlgorithmException e) {
            // failure is reported as a null result
        }
        return result;
    }

    /**
     * Returns null when reading or parsing fails; the declared IOException can come only from
     * closing the stream.
     */
    public static PublicKey loadPublicKey(Context context, String filename) throws IOException {
        PublicKey publicKey = null;
        InputStream in = null;
        AssetManager assetManager = context.getAssets();
        try {
            in = assetManager.open(filename);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in));
            StringBuilder output = new StringBuilder();

            boolean processingMiddle = false;
            String line = bufferedReader.readLine();
            while (line != null) {
                // Lines before the BEGIN line are skipped, the BEGIN and END lines themselves are
                // left out, and the body lines are joined without line breaks.
                if (!processingMiddle) {
                    if (line.startsWith("-----BEGIN ") && line.endsWith(" PUBLIC KEY-----")) {
                        processingMiddle = true;
                    }
                } else {
                    if (line.startsWith("-----END ") && line.endsWith(" PUBLIC KEY-----")) {
                        break;
                    }
                    output.append(line);
                }
                line = bufferedReader.readLine();
            }

            byte[] keyBytes = Base64.decode(output.toString(), Base64.DEFAULT);
            // The body is read as an X.509 SubjectPublicKeyInfo, so a "BEGIN RSA PUBLIC KEY" file,
            // which the header test accepts, fails here and yields null.
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
            KeyFactory fact = KeyFactory.getInstance("RSA");
            publicKey = fact.generatePublic(keySpec);

            System.out.println(publicKey);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                in.close();
            }
        }
        return publicKey;
    }
}
