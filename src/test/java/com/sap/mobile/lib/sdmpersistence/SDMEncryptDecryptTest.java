/*
 * Encrypts and decrypts bytes through SDMEncryptDecrypt's stream wrappers with a freshly generated
 * AES key, first with the bare "AES" transformation and then with CBC and padding. It also checks
 * that a null input stream and a null key are refused with IllegalArgumentException and that the
 * refusal is logged.
 */
package com.sap.mobile.lib.sdmpersistence;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.sap.mobile.lib.supportability.SDMLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SDMEncryptDecryptTest {

    @Test
    public void encryptsAndDecryptsAValue() throws Exception {
        // A new random key on each run means the ciphertext differs each time; the test only
        // compares it with the plaintext.
        SecretKey key = KeyGenerator.getInstance("AES").generateKey();
        SDMLogger logger = new SDMLogger();
        SDMEncryptDecrypt crypt = new SDMEncryptDecrypt(key, "AES", logger);
        byte[] plain = "delivery 4711 signed".getBytes(StandardCharsets.UTF_8);

        ByteArrayOutputStream sink = new ByteArrayOutputStream();
        OutputStream out = crypt.encryptStream(sink);
        out.write(plain);
        // The ciphertext is taken only after close, so anything written at close is included.
        out.close();
        byte[] cipher = sink.toByteArray();
        assertFalse(Arrays.equals(plain, cipher));

        // Decryption reads the whole wrapped stream; the bytes must match the plaintext exactly.
        byte[] back = crypt.decryptStream(new ByteArrayInputStream(cipher)).readAllBytes();
        assertArrayEquals(plain, back);

        try {
            crypt.decryptStream(null);
            fail();
        } catch (IllegalArgumentException e) {
            // The logger is new, so one element at level 6 comes from this call alone.
            assertEquals(1, logger.getLogElements(6).size());
        }
        try {
            new SDMEncryptDecrypt(null, "AES", logger);
            fail();
        } catch (IllegalArgumentException e) {
            // a key is required
        }

        // a feedback mode decrypts with the IV that encryption chose
        SDMEncryptDecrypt cbc = new SDMEncryptDecrypt(key, "AES/CBC/PKCS5Padding", logger);
        // Reuses the same sink for the CBC round trip.
        sink.reset();
        out = cbc.encryptStream(sink);
        out.write(plain);
        out.close();
        assertArrayEquals(plain, cbc.decryptStream(new ByteArrayInputStream(sink.toByteArray())).readAllBytes());
    }
}
