package tg.milawe.geze.domain

import java.security.PrivateKey
import java.security.Signature
import kotlinx.datetime.TimeZone

/** Algorithme de signature JVM : ECDSA sur SHA-256. */
const val ALGO_SIGNATURE_JVM = "SHA256withECDSA"

/** Fabrique le code d'activation signé avec la clé privée [clePrivee]. */
fun CodeActivation.fabriquer(
    activation: Activation,
    clePrivee: PrivateKey,
    zone: TimeZone = TimeZone.currentSystemDefault(),
): String {
    val charge = charge(activation, zone)
    // The signature length can vary, and lire takes every byte after the payload as the signature.
    val signature = Signature.getInstance(ALGO_SIGNATURE_JVM).apply {
        initSign(clePrivee)
        update(charge)
    }.sign()
    // The dashes are skipped again when the code is decoded.
    return groupe(enBase32(charge + signature))
}
