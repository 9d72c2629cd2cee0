package tg.milawe.geze.domain

import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.security.PrivateKey
import java.security.Signature
import java.security.SignatureException

/**
 * Signe la charge en ECDSA P-256 (SHA-256) et rend le tout en base 32 groupée.
 */
@Throws(InvalidKeyException::class, NoSuchAlgorithmException::class, SignatureException::class)
fun CodeAcces.fabriquer(acces: AccesWeb, clePrivee: PrivateKey): String {
    val chargeUtile = charge(acces)
    val signeur = Signature.getInstance("SHA256withECDSA")
    signeur.initSign(clePrivee)
    signeur.update(chargeUtile)
    // The signature follows the payload with no length, so the reader takes every byte after the
    // last name.
    val signature = signeur.sign()
    // Payload and signature are encoded together, then grouped.
    return CodeActivation.groupe(CodeActivation.enBase32(chargeUtile + signature))
}
