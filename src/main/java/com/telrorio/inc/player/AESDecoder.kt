/*
 * Decrypts Base64 text with AES in CBC mode with PKCS5 padding, using key and IV strings supplied
 * by native code that is loaded once when the class is first used.
 */
package com.telrorio.inc.player

import java.util.Base64

import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

import kotlin.text.Charsets

class AESDecoder(val iv: String) {
    companion object {
        init {
            System.loadLibrary("native-lib")
        }
    }

    external fun getEncryptedKey(): String
    external fun getEncryptedIV2(): String
    fun decrypt(encryptedData: String): String {
        return try {
            val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            // Key and IV are the UTF-8 bytes of the native strings, so they must be 16, 24 or 32
            // bytes and 16 bytes; otherwise init throws, and any failure returns the text "null",
            // not a Kotlin null.
            val keySpec = SecretKeySpec(getEncryptedKey().toByteArray(), "AES")
            val ivSpec = IvParameterSpec(getEncryptedIV2().toByteArray())
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec)
            val decodedValue = Base64.getDecoder().decode(encryptedData)
            val decryptedVal = cipher.doFinal(decodedValue)
            String(decryptedVal, Charsets.UTF_8)
        } catch (ignored: Exception) {
            "null"
        }
    }

}
