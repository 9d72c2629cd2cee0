package tg.milawe.geze.domain

/**
 * Couche de sens au-dessus de l'enveloppe d'appairage ([QrAppairage]) : ce que la
 * contrôleuse peut faire d'un code scanné.
 *
 * Deux intentions vivent à l'intérieur de l'enveloppe :
 *
 *  - **lien** : relier ce smartphone à la borne ;
 *  - **invitation** : occuper un poste proposé par la borne.
 *
 * Les deux portent un **défi**, placé après le marqueur d'intention.
 */
object QrGeze {

    /** Préfixes d'intention, posés *à l'intérieur* de l'enveloppe — `QrAppairage` ne s'en mêle pas. */
    const val MARQUEUR = "lien:"
    const val MARQUEUR_POSTE = "poste:"

    /** Texte d'un code de lien ; sans adresse, le contenu brut sans enveloppe. */
    fun ecrireLien(adresse: String?, defi: String): String {
        // The challenge is trimmed here and again on reading, so the same text comes back.
        val charge = MARQUEUR + defi.trim()
        return if (adresse.isNullOrBlank()) charge else QrAppairage.ecrire(adresse, charge)
    }

    /** Texte d'un code d'invitation de poste ; sans adresse, le contenu brut sans enveloppe. */
    fun ecrireInvitation(adresse: String?, defi: String): String {
        val charge = MARQUEUR_POSTE + defi.trim()
        return if (adresse.isNullOrBlank()) charge else QrAppairage.ecrire(adresse, charge)
    }

    /** Ce qu'un code scanné demande à la contrôleuse, une fois ôtée l'enveloppe commune. */
    sealed interface Lecture {
        /** Adresse de la borne (si annoncée) et défi du lien à ouvrir. */
        data class Lien(val adresse: String?, val defi: String) : Lecture

        /** Adresse de la borne (si annoncée) et défi du poste que cette contrôleuse occupera. */
        data class Invitation(val adresse: String?, val defi: String) : Lecture

        /**
         * Un code d'appairage *classique* : l'adresse (si annoncée) et le code tel quel.
         */
        data class Appairage(val adresse: String?, val code: String) : Lecture

        data object Rien : Lecture
    }

    /**
     * The two markers can be tested in either order, since neither is a prefix of the other.
     * Cutting by the marker's length stays correct under ignoreCase because both casings have the
     * same length. A bare "lien:" gives a Lien with an empty challenge, not Rien.
     */
    fun lire(texte: String): Lecture {
        val contenu = QrAppairage.lire(texte)
        val charge = contenu.code
        if (charge.isBlank()) return Lecture.Rien
        return when {
            charge.startsWith(MARQUEUR, ignoreCase = true) ->
                Lecture.Lien(contenu.adresse, charge.substring(MARQUEUR.length).trim())
            charge.startsWith(MARQUEUR_POSTE, ignoreCase = true) ->
                Lecture.Invitation(contenu.adresse, charge.substring(MARQUEUR_POSTE.length).trim())
            else -> Lecture.Appairage(contenu.adresse, charge)
        }
    }
}
