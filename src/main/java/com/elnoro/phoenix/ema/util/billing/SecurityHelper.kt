package com.elnoro.phoenix.ema.util.billing

import android.util.Base64
import arrow.core.Option
import arrow.core.Try
import java.security.KeyFactory
import java.security.Signature
import java.security.spec.X509EncodedKeySpec

/**
 * Checks a Play purchase: signature is the Base64 SHA1withRSA signature of signedData under the
 * app's Base64 X.509 public key. None when the key or signature cannot be read.
 */
class SecurityHelper {
    fun verifyPurchase(base64PublicKey: String, signedData: String, signature: String): Option<Boolean> =
        Try {
            val key = KeyFactory.getInstance("RSA")
                .generatePublic(X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)))
            Signature.getInstance("SHA1withRSA").run {
                initVerify(key)
                update(signedData.toByteArray())
                verify(Base64.decode(signature, Base64.DEFAULT))
            }
        }.toOption()
}
