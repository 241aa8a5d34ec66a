package com.zalrarex.foriphone8.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.zalrarex.foriphone8.App;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * RSA for Firebase text messages. Each phone makes its key pair once and keeps both keys, Base64
 * encoded, in a private preferences file; the public key is published at <myNumber>/Hello and
 * senders encrypt with it. Text longer than one RSA block is encrypted block by block.
 */
public class EncryptUtils {
    private static final String ALGORITHM = "RSA";
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";
    private static final int KEY_SIZE = 2048;
    // PKCS#1 padding takes 11 bytes of each 256-byte block.
    private static final int ENCRYPT_BLOCK = KEY_SIZE / 8 - 11;
    private static final int DECRYPT_BLOCK = KEY_SIZE / 8;

    private static final String PREF_RSA = "rsa_key";
    private static final String KEY_PRIVATE = "KEY_PRIVATE";
    private static final String KEY_PUBLIC = "KEY_PUBLIC";

    /**
     * Returns this phone's public key as Base64 text, making and storing the key pair on the first
     * call. Returns null only if RSA is not available.
     */
    public static String getPublicKeyString(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_RSA, Context.MODE_PRIVATE);
        String publicKey = pref.getString(KEY_PUBLIC, null);
        if (publicKey != null && pref.getString(KEY_PRIVATE, null) != null) {
            return publicKey;
        }
        try {
            KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(ALGORITHM);
            keyPairGenerator.initialize(KEY_SIZE);
            KeyPair keyPair = keyPairGenerator.generateKeyPair();
            publicKey = Base64.encodeToString(keyPair.getPublic().getEncoded(), Base64.NO_WRAP);
            String privateKey = Base64.encodeToString(keyPair.getPrivate().getEncoded(), Base64.NO_WRAP);
            pref.edit().putString(KEY_PUBLIC, publicKey).putString(KEY_PRIVATE, privateKey).apply();
            return publicKey;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds a public key from the Base64 X.509 text stored at <number>/Hello. Returns null when
     * the text is missing or is not a key (for example "JaneRoe"); encrypting with null then fails
     * with InvalidKeyException.
     */
    public static PublicKey getPublicKey(String keyString) {
        try {
            byte[] keyBytes = Base64.decode(keyString, Base64.DEFAULT);
            return KeyFactory.getInstance(ALGORITHM).generatePublic(new X509EncodedKeySpec(keyBytes));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static PrivateKey getPrivateKey() throws NoSuchAlgorithmException, InvalidKeySpecException {
        SharedPreferences pref = App.getContext().getSharedPreferences(PREF_RSA, Context.MODE_PRIVATE);
        byte[] keyBytes = Base64.decode(pref.getString(KEY_PRIVATE, ""), Base64.DEFAULT);
        return KeyFactory.getInstance(ALGORITHM).generatePrivate(new PKCS8EncodedKeySpec(keyBytes));
    }

    /**
     * Encrypts the UTF-8 bytes of plain with the given key and returns Base64 text.
     */
    public static String RSAEncrypt(String plain, PublicKey publicKey) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException, IOException {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        byte[] encrypted = doFinalInBlocks(cipher, plain.getBytes("UTF-8"), ENCRYPT_BLOCK);
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    /**
     * Decrypts Base64 text made by RSAEncrypt with this phone's stored private key.
     */
    public static String RSADecrypt(String cipherText) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException, IOException, InvalidKeySpecException {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, getPrivateKey());
        byte[] decrypted = doFinalInBlocks(cipher, Base64.decode(cipherText, Base64.DEFAULT), DECRYPT_BLOCK);
        return new String(decrypted, "UTF-8");
    }

    private static byte[] doFinalInBlocks(Cipher cipher, byte[] data, int blockSize) throws IllegalBlockSizeException, BadPaddingException, IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int offset = 0; offset < data.length; offset += blockSize) {
            out.write(cipher.doFinal(data, offset, Math.min(blockSize, data.length - offset)));
        }
        return out.toByteArray();
    }
}
