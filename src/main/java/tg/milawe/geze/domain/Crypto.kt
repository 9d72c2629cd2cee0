package tg.milawe.geze.domain

import java.security.KeyFactory
import java.security.MessageDigest
import java.security.SecureRandom
import java.security.Signature
import java.security.spec.X509EncodedKeySpec

import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec

/** Briques cryptographiques minimales (domaine pur, sans Android). */
object Crypto {
    fun sha256(donnees: ByteArray): ByteArray = MessageDigest.getInstance("SHA-256").digest(donnees)

    /**
     * Vérifie une signature **ECDSA P-256 / SHA-256**.
     * Retourne `false` au lieu d'échouer si la signature, la clé ou le message est malformé.
     */
    fun verifierEcdsaP256(clePubliqueX509: ByteArray, message: ByteArray, signature: ByteArray): Boolean = try {
        val sig = Signature.getInstance("SHA256withECDSA").apply {
            initVerify(KeyFactory.getInstance("EC").generatePublic(X509EncodedKeySpec(clePubliqueX509)))
            update(message)
        }
        sig.verify(signature)
    } catch (_: Exception) {
        // Any failure, even an unsupported algorithm, reads as an invalid signature.
        false
    }

    /**
     * Dérive une clé par **PBKDF2-HMAC-SHA1** (longueur en *bits*).
     * Retourne un tableau vide si le sel est vide ou si un paramètre n'est pas positif.
     */
    fun pbkdf2HmacSha1(code: String, sel: ByteArray, iterations: Int, bitsCle: Int): ByteArray {
        // Rejected input yields an empty array, not an exception; valid calls return bitsCle / 8
        // bytes, e.g. 32 for 256.
        if (sel.isEmpty() || iterations <= 0 || bitsCle <= 0) return ByteArray(0)
        val spec = PBEKeySpec(code.toCharArray(), sel, iterations, bitsCle)
        return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).encoded
    }

    /** Octets aléatoires cryptographiquement sûrs. */
    fun octetsAleatoires(taille: Int): ByteArray = ByteArray(taille).also { SecureRandom().nextBytes(it) }
}

/** Égalité de deux tableaux d'octets en temps constant. */
fun egalEnTempsConstant(a: ByteArray, b: ByteArray): Boolean {
    // Only a size mismatch exits early, so timing can reveal differing lengths.
    if (a.size != b.size) return false
    var diff = 0
    // OR-ing each XOR visits every byte without stopping at the first mismatch; diff stays 0 only
    // when all bytes are equal.
    for (i in a.indices) diff = diff or (a[i].toInt() xor b[i].toInt())
    return diff == 0
}
