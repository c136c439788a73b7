/*
 * Stand-in for the closed file-encryption library com.crypto.fileEncrypt (FileEncryptionManager).
 * Encrypts a file with AES/CBC/PKCS5Padding under a key made once per process (the library's own
 * key is not available); the random IV leads the output file.
 */
package com.crypto.fileEncrypt;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

public class FileEncryptionManager {
    private static FileEncryptionManager instance;

    private final FileEncryption fileEncryption = new FileEncryption();

    public static synchronized FileEncryptionManager getInstance() {
        if (instance == null) {
            instance = new FileEncryptionManager();
        }
        return instance;
    }

    public FileEncryption getFileEncryption() {
        return fileEncryption;
    }

    public static class FileEncryption {
        private SecretKey key;

        private synchronized SecretKey key() throws GeneralSecurityException {
            if (key == null) {
                KeyGenerator generator = KeyGenerator.getInstance("AES");
                generator.init(128);
                key = generator.generateKey();
            }
            return key;
        }

        /**
         * Encrypts src into dst. Returns dst, or null on failure.
         */
        public String fileEncrypt(String src, String dst) {
            try {
                byte[] iv = new byte[16];
                new SecureRandom().nextBytes(iv);
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.ENCRYPT_MODE, key(), new IvParameterSpec(iv));
                try (InputStream in = new FileInputStream(src);
                     FileOutputStream file = new FileOutputStream(dst)) {
                    file.write(iv);
                    OutputStream out = new CipherOutputStream(file, cipher);
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                    out.close();
                }
                return dst;
            } catch (IOException | GeneralSecurityException e) {
                e.printStackTrace();
                return null;
            }
        }
    }
}
