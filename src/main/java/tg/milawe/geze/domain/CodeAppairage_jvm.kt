package tg.milawe.geze.domain

import java.security.PrivateKey
import java.security.Signature

/** Fabrique un code d'appairage signé avec la clé privée [clePrivee]. */
fun CodeAppairage.fabriquer(appairage: Appairage, clePrivee: PrivateKey): String {
    val charge = CodeAppairage.charge(appairage)
    // This uses the same algorithm as activation codes. The signature length may vary, and lire
    // takes all trailing bytes.
    val signature = Signature.getInstance(ALGO_SIGNATURE_JVM).apply {
        initSign(clePrivee)
        update(charge)
    }.sign()
    return CodeActivation.groupe(CodeActivation.enBase32(charge + signature))
}
