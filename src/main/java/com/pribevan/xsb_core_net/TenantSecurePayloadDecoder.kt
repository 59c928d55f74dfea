/*
 * Decrypts a Base64 text payload with AES-GCM and returns the plaintext decoded as UTF-8. The
 * decoded bytes are split into a 12-byte IV prefix and the ciphertext that follows it, which
 * carries a 128-bit tag. The key comes from buildAesKey, which hashes the raw key string.
 */
package com.pribevan.xsb_core_net

import android.util.Base64
import android.util.Log
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

object TenantSecurePayloadDecoder {
    private const val IV_LENGTH = 12
    private const val TAG_LENGTH_BITS = 128

    @JvmStatic
    fun decrypt(securePayload: String, rawSecureKey: String): String {
        val encryptedBytes = Base64.decode(securePayload, Base64.DEFAULT)
        // The payload must be longer than the IV so that some ciphertext follows it. GCM's doFinal
        // throws if the tag fails to authenticate.
        require(encryptedBytes.size > IV_LENGTH) { "invalid secure payload" }

        val iv = encryptedBytes.copyOfRange(0, IV_LENGTH)
        val cipherBytes = encryptedBytes.copyOfRange(IV_LENGTH, encryptedBytes.size)
        val keyBytes = buildAesKey(rawSecureKey)

        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(
            Cipher.DECRYPT_MODE,
            SecretKeySpec(keyBytes, "AES"),
            GCMParameterSpec(TAG_LENGTH_BITS, iv),
        )
        Log.e("tznews cipher", Base64.encodeToString(cipherBytes, Base64.NO_WRAP))
        Log.e("tznews iv", Base64.encodeToString(iv, Base64.NO_WRAP))
        Log.e("tznews all", Base64.encodeToString(encryptedBytes, Base64.NO_WRAP))
        return String(cipher.doFinal(cipherBytes), StandardCharsets.UTF_8)
    }

    // AES key: first 16 hex characters of the MD5 digest of the raw key
    private fun buildAesKey(rawSecureKey: String): ByteArray {
        val digest = MessageDigest.getInstance("MD5").digest(rawSecureKey.toByteArray(StandardCharsets.UTF_8))
        // "%02x" renders each digest byte, including negative ones, as two lowercase hex digits.
        // So 16 characters cover the first 8 digest bytes, and their 16 UTF-8 bytes give a 128-bit
        // AES key.
        return digest.joinToString(separator = "") { byte -> "%02x".format(byte) }
            .substring(0, 16)
            .toByteArray(StandardCharsets.UTF_8)
    }
}
