package com.pribevan.xsb_core_net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.AEADBadTagException;
import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TenantSecurePayloadDecoderTest {

    /** Seals text as the decoder expects: IV(12) + AES/GCM ciphertext, key = first 16 hex chars of MD5(raw key). */
    private static String seal(String text, String rawKey) throws Exception {
        byte[] md5 = MessageDigest.getInstance("MD5").digest(rawKey.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : md5) hex.append(String.format("%02x", b));
        byte[] key = hex.substring(0, 16).getBytes(StandardCharsets.UTF_8);
        byte[] iv = new byte[12];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
        byte[] body = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        byte[] all = new byte[iv.length + body.length];
        System.arraycopy(iv, 0, all, 0, iv.length);
        System.arraycopy(body, 0, all, iv.length, body.length);
        return Base64.encodeToString(all, Base64.NO_WRAP);
    }

    @Test
    public void opensSealedPayloadAndRefusesWrongKey() throws Exception {
        String sealed = seal("{\"tenant\":\"台州\"}", "tenant-key");
        assertEquals("{\"tenant\":\"台州\"}", TenantSecurePayloadDecoder.decrypt(sealed, "tenant-key"));
        try {
            TenantSecurePayloadDecoder.decrypt(sealed, "other-key");
            fail("a wrong key must not open the payload");
        } catch (Exception expected) {
            assertEquals(AEADBadTagException.class, expected.getClass());
        }
    }
}
