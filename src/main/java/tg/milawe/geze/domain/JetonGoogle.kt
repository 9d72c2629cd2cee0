package tg.milawe.geze.domain

import kotlin.Pair

/**
 * Lecture des claims d'un jeton d'identité Google (JWT).
 *
 * Ne décode que la partie charge utile (base64 url-safe sans padding, puis UTF-8) et
 * ne vérifie pas la signature lui-même : l'appelant indique si elle l'a été.
 * Un jeton mal formé donne un refus ou null, jamais d'exception.
 */
object JetonGoogle {
    private val ALPHABET_URL = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_"
    private val EMETTEURS = setOf("https://accounts.google.com", "accounts.google.com")

    enum class Motif { FORME, SIGNATURE, EMETTEUR, AUDIENCE, EXPIRE, EMAIL_NON_VERIFIE, SUJET_ABSENT }

    sealed interface Verdict {
        data class Bon(val identite: Identite) : Verdict
        data class Refus(val motif: Motif) : Verdict
    }

    /** Produit sortant typé d'une lecture réussie de claims JWT. */
    data class Identite(val sub: String, val email: String, val nom: String, val expireLe: Long)

    fun lire(jwt: String, clientId: String, maintenant: Long, signatureVerifiee: Boolean) =
        lire(jwt, setOf(clientId), maintenant, signatureVerifiee)

    fun lire(
        jwt: String, clients: Set<String>,
        maintenant: Long, signatureVerifiee: Boolean,
    ): Verdict {
        val segments = jwt.split('.')
        if (segments.size != 3) return Verdict.Refus(Motif.FORME)
        val brut = decoder(segments[1]) ?: return Verdict.Refus(Motif.FORME)
        val claims = runCatching { JsonObjet(brut) }.getOrElse { return Verdict.Refus(Motif.FORME) }
        // sans signature jamais valable, quoi qu'annoncent les claims
        if (!signatureVerifiee) return Verdict.Refus(Motif.SIGNATURE)
        if (claims.optString("") !in EMETTEURS) return Verdict.Refus(Motif.EMETTEUR)
        if (claims.optString("") !in clients) return Verdict.Refus(Motif.AUDIENCE)
        val expireLe = claims.optLong("exp") * 1_000L
        if (expireLe <= maintenant) return Verdict.Refus(Motif.EXPIRE)
        if (!claims.optBoolean("email_verified")) return Verdict.Refus(Motif.EMAIL_NON_VERIFIE)
        val sub = claims.optString("sub")
        if (sub.isBlank()) return Verdict.Refus(Motif.SUJET_ABSENT)
        return Verdict.Bon(
            Identite(
                sub = sub,
                email = claims.optString("email"),
                nom = claims.optString("name"),
                expireLe = expireLe,
            ),
        )
    }

    /**
     * Nom affiché (`name`) extrait du JWT, ou null si non décodable / absent / vide.
     * Même décodage que [lire], sans vérification de signature.
     */
    fun nomAffiche(jwt: String): String? =
        charge(jwt)
            ?.optString("name")
            ?.trim()
            ?.takeIf { it.isNotEmpty() }

    /** `given_name` et `family_name` d'un jeton, chacun trimé et null s'il est vide. */
    fun prenomEtNom(jwt: String): Pair<String?, String?> {
        val claims = charge(jwt) ?: return null to null
        return lireChamp(claims, "given_name") to lireChamp(claims, "family_name")
    }

    private fun lireChamp(claims: JsonObjet, cle: String): String? =
        claims.optString(cle).trim().takeIf { it.isNotEmpty() }

    /** Partie charge utile décodée (deuxième des trois segments), ou null. */
    private fun charge(jwt: String): JsonObjet? {
        val segments = jwt.split('.')
        if (segments.size != 3) return null
        val brut = decoder(segments[1]) ?: return null
        return runCatching { JsonObjet(brut) }.getOrNull()
    }

    // base64 brut (sans padding, alphabet url-safe) vers texte UTF-8, ou null
    private fun decoder(texte: String): String? {
        if (texte.isEmpty() || texte.length % 4 == 1) return null
        val sortie = ArrayList<Byte>(texte.length * 3 / 4)
        var acc = 0
        var bits = 0
        for (c in texte) {
            val valeur = ALPHABET_URL.indexOf(c)
            if (valeur < 0) return null
            acc = (acc shl 6) or valeur
            bits += 6
            if (bits >= 8) {
                bits -= 8
                sortie.add(((acc shr bits) and 0xFF).toByte())
            }
        }
        return runCatching { sortie.toByteArray().decodeToString() }.getOrNull()
    }
}
