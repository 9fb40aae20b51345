package com.dorbevel.serial;

import com.dorbevel.manager.PathManager;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

/**
 * Reads the stored serial and decrypts it with the public key of Northwind Labs.
 * Only the public half of the key is held here: a serial can be issued by Northwind Labs alone.
 */
public class RSAEncryptionDecryption {

    /**
     * Serial File - Absolute Path
     * Base64 text beside the test configuration file.
     */
    public final static String F_SERIAL = Paths.get(PathManager.D_TEST_RESOURCES, "Serial.key").toString();

    // RSA public key, X.509 encoded, Base64
    private static final String PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAsfod8+aF0qabLX7e/3JuWfBGEnt+lrIZfWRDf8zhMUl6BJInOGzEcvD0OPsgafN6QiH1XUYWdnGmUCK+PWxkp3SNYHDIWBcNKCTuAEyILhruHzr2VlkzLioO17mVzk8otfsBxEfvxb69Nk0eTEG1R4GJd4+tufhZ76K/qZTzne7PP8zy3+bhVPEvTFPsSIFk8Cc2W0bCBjKIGk/8FBfaVSqLo3pF5V2Qtlm2nVeGQ5JzU1EQJdtgS4uS+3SSnCmNVseJAy7KZsvtdJ/GJ/ZVc21UcDEFVmI5EUob/28Y+Os1b1+16k+Ma40CcGrpwWfCPfLNnsjzc86pqbftP9SLoQIDAQAB";

    /**
     * Returns the decrypted text of the stored serial.
     *
     * @throws SerialException when the serial is missing or cannot be decrypted
     */
    public String decrypt() throws SerialException {
        Path serialFile = Paths.get(F_SERIAL);
        // A missing file is checked first so that it gets its own message. SerialTest matches that
        // message word for word.
        if (!Files.isRegularFile(serialFile)) {
            throw new SerialException("Serial not found at " + F_SERIAL + ". Please contact Northwind Labs.");
        }
        try {
            // The MIME decoder accepts line breaks in the stored Base64 text, and trim drops
            // surrounding whitespace such as a trailing newline.
            byte[] serial = Base64.getMimeDecoder().decode(Files.readString(serialFile).trim());
            PublicKey publicKey = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(PUBLIC_KEY)));
            // Decrypting with the public key succeeds only for data produced with the matching
            // private key, which is not held here.
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, publicKey);
            return new String(cipher.doFinal(serial), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new SerialException("Serial is not valid. Please contact Northwind Labs.");
        }
    }
}
