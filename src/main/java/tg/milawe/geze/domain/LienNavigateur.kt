package tg.milawe.geze.domain

/**
 * Le « lien éphémère » entre Geze et un navigateur.
 *
 * Le navigateur affiche un QR porteur d'un `defi` aléatoire ; Geze le scanne et y lie une session
 * (jeton + boutiques). Le navigateur la récupère en sondant avec son `secret`. Le lien meurt vite :
 * il expire s'il n'est pas lié à temps, et se périme au-delà d'une vie totale.
 */
object LienNavigateur {
    /** Durée de vie d'un lien en attente d'ouverture depuis Geze. */
    const val VIE_MS = 2L * 60L * 1000L

    /** Vie maximale d'un lien, lié ou non. */
    const val VIE_TOTALE_MS = 10L * 60L * 1000L

    /** Longueurs du `defi` (porté par le QR) et du `secret`. */
    const val TAILLE_DEFI = 16
    /**
     * At 5 bits per symbol, the secret carries 160 random bits and the defi 80.
     */
    const val TAILLE_SECRET = 32

    /**
     * Un lien entre Geze et un navigateur. `jetonSession`/`boutiques` restent vides tant que Geze
     * ne l'a pas lié.
     */
    data class Lien(
        val defi: String,
        val secret: String,
        val neLe: Long,
        val jetonSession: String? = null,
        val boutiques: List<String> = emptyList(),
    ) {
        /**
         * Only an unbound link expires. For example, with neLe = 0, it is expired at 120000.
         */
        fun expire(maintenant: Long): Boolean = jetonSession == null && maintenant - neLe >= VIE_MS

        /** Né depuis trop longtemps : le lien ne porte plus rien. */
        fun perime(maintenant: Long): Boolean = maintenant - neLe >= VIE_TOTALE_MS

        /** Ce que le navigateur encode dans son QR : l'adresse éventuelle et le `defi`. */
        fun pourLeQr(adresse: String? = null): String = QrGeze.ecrireLien(adresse, defi)

        /** Geze scanne et lie la session au lien. */
        fun lier(jetonSession: String, boutiques: List<String>, maintenant: Long = neLe): Lien? =
            // Un lien déjà lié ou expiré refuse d'être lié à nouveau.
            if (this.jetonSession == null && !expire(maintenant))
                copy(jetonSession = jetonSession, boutiques = boutiques) else null

        /**
         * Le sondage du navigateur : il présente son `secret`, comparé en temps constant.
         */
        fun sonder(secretPresente: String, maintenant: Long): Verdict = when {
            // The secret is checked first, so a wrong secret always gets Refuse, whatever state
            // the link is in.
            !egalEnTempsConstant(
                secretPresente.encodeToByteArray(),
                secret.encodeToByteArray(),
            ) -> Verdict.Refuse
            // `expire` is false once the link is bound. A bound link keeps answering Ouvert after
            // VIE_MS.
            expire(maintenant) -> Verdict.Expire
            jetonSession == null -> Verdict.Attente
            else -> Verdict.Ouvert(jetonSession, boutiques)
        }
    }

    /** Réponse au sondage d'un navigateur. */
    sealed interface Verdict {
        /** Lien valide mais Geze ne l'a pas encore lié. */
        data object Attente : Verdict
        /** Geze a lié le lien : voici le jeton et les boutiques. */
        data class Ouvert(val jetonSession: String, val boutiques: List<String>) : Verdict
        data object Expire : Verdict
        data object Refuse : Verdict
    }

    /**
     * Crée un lien neuf : `defi` (16 caractères) et `secret` (32 caractères) aléatoires, dans
     * l'alphabet Crockford (sans I, L, O, U).
     */
    fun fabriquer(maintenant: Long): Lien = Lien(
        defi = tirer(TAILLE_DEFI),
        secret = tirer(TAILLE_SECRET),
        neLe = maintenant,
    )

    private fun tirer(combien: Int): String {
        // 32 symboles Crockford (0–9 et A–Z sans I, L, O, U) : chaque octet aléatoire, masqué sur
        // 5 bits, en prend un de façon uniforme.
        val alphabet = "0123456789ABCDEFGHJKMNPQRSTVWXYZ"
        return Crypto.octetsAleatoires(combien).joinToString("") {
            // Each byte is masked to its low 5 bits. The sign of a negative byte does not matter:
            // -1 gives 31, which is 'Z'. All 256 byte values spread 8 per symbol, so the draw
            // stays uniform.
            alphabet[it.toInt() and 31].toString()
        }
    }
}
