package tg.milawe.geze.domain

/**
 * Le jumelage de l'appareil secondaire, en Kotlin pur. Aucune horloge ici :
 * le moment vient de l'appelant.
 *
 * L'appareil secondaire affiche un QR qui porte un défi, et retient un secret
 * qu'il présente pour savoir où en est l'invitation.
 */
object InvitationPoste {

    /** Nombre de caractères tirés pour le défi et pour le secret. */
    const val TAILLE_DEFI = 16
    const val TAILLE_SECRET = 32

    /** Deux minutes pour qu'un numéro prenne l'invitation. */
    const val VIE_MS = 2 * 60 * 1000L

    /** Dix minutes au-delà desquelles l'invitation est périmée, prise ou non. */
    const val VIE_TOTALE_MS = 10 * 60 * 1000L

    /**
     * Le défi côté appareil secondaire : il en montre le QR, et retient le
     * secret jusqu'à la réponse.
     */
    data class Invitation(
        val defi: String,
        val secret: String,
        val boutiqueId: String,
        val activite: String,
        val neLe: Long,
        /** Le numéro qui a pris l'invitation. */
        val numeroEntre: String? = null,
        /** L'identifiant nettoyé par [identifiantPropre]. */
        val pour: String? = null,
        /** Le motif d'un refus, s'il y en a eu un. */
        val refus: String? = null,
    ) {
        /** Vrai si aucun numéro n'est entré et que [VIE_MS] est écoulé. */
        fun expire(maintenant: Long): Boolean = numeroEntre == null && maintenant - neLe >= VIE_MS

        /** Vrai si [VIE_TOTALE_MS] est écoulé depuis la création. */
        fun perime(maintenant: Long): Boolean = maintenant - neLe >= VIE_TOTALE_MS

        fun pourLeQr(adresse: String?): String = QrGeze.ecrireInvitation(adresse, defi)

        /**
         * Enregistrer le numéro qui s'est signalé.
         *
         * Rien si l'invitation a expiré ou si le numéro est vide. Un numéro déjà
         * en place reste : un second ne chasse pas le premier.
         */
        fun prendre(numero: String, maintenant: Long = neLe): Invitation? {
            // The first number always wins. This returns null rather than this, so the caller can
            // tell that nothing was taken.
            if (numeroEntre != null) return null
            // With the default time equal to neLe, the elapsed time is 0 and never counts as
            // expired.
            if (expire(maintenant)) return null
            if (numero.isBlank()) return null
            return copy(numeroEntre = numero)
        }

        /** Noter un refus, sauf si un numéro a déjà pris l'invitation. */
        fun refuser(motif: String): Invitation {
            // Once a number is in, a later refusal is ignored, so sonder keeps answering Entre.
            if (numeroEntre != null) return this
            return copy(refus = motif)
        }

        /** L'état de l'invitation pour qui présente ce secret, comparé en temps constant. */
        fun sonder(secretPresente: String, maintenant: Long): Verdict {
            // The secret is checked before any state, so a wrong secret always gets Refuse and
            // learns nothing about the invitation.
            if (!egalEnTempsConstant(secretPresente.encodeToByteArray(), secret.encodeToByteArray())) {
                return Verdict.Refuse
            }
            // Order matters. A taken invitation reports Entre even after two minutes, and an
            // expired one reports Expire even if a refusal was noted.
            numeroEntre?.let { return Verdict.Entre(it) }
            if (expire(maintenant)) return Verdict.Expire
            refus?.let { return Verdict.Pleine(it) }
            return Verdict.Attente
        }
    }

    /** Ce que l'appareil secondaire apprend en présentant son secret. */
    sealed interface Verdict {
        data object Attente : Verdict
        data class Entre(val numero: String) : Verdict
        data object Expire : Verdict
        data class Pleine(val motif: String) : Verdict
        data object Refuse : Verdict
    }

    /** Créer une invitation : défi et secret sont tirés au hasard. */
    fun fabriquer(
        boutiqueId: String,
        activite: String,
        maintenant: Long,
        pour: String? = null,
    ): Invitation =
        Invitation(
            defi = tirer(TAILLE_DEFI),
            secret = tirer(TAILLE_SECRET),
            boutiqueId = boutiqueId,
            activite = activite,
            neLe = maintenant,
            pour = identifiantPropre(pour),
        )

    /**
     * L'identifiant nettoyé : non vide, 64 caractères au plus, fait de lettres,
     * chiffres, tirets et soulignés ; sinon null.
     */
    fun identifiantPropre(brut: String?): String? =
        brut?.trim()?.takeIf { it.isNotEmpty() && it.length <= 64 && it.all { c -> c.isLetterOrDigit() || c == '-' || c == '_' } }

    private fun tirer(combien: Int): String {
        val octets = Crypto.octetsAleatoires(combien)
        val alphabet = "0123456789ABCDEFGHJKMNPQRSTVWXYZ"
        return buildString(combien) {
            // Masking with 0x1F keeps 0 to 31, exactly the alphabet's 32 letters, so every byte
            // gives one letter. 16 letters carry 80 random bits and 32 carry 160.
            for (b in octets) append(alphabet[b.toInt() and 0x1F])
        }
    }
}
