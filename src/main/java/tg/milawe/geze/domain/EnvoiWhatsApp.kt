package tg.milawe.geze.domain

/**
 * Tout ce qu'on peut dire de l'envoi d'un reçu sur WhatsApp sans toucher à
 * Android.
 */
object EnvoiWhatsApp {

    /**
     * Package names compared against the set given to cible.
     */
    const val WHATSAPP = "com.whatsapp"
    const val BUSINESS = "com.whatsapp.w4b"

    sealed interface Cible {
        /** Un seul des deux est installé. */
        data class Une(val paquet: String) : Cible

        /** Les deux sont installés. */
        data object LesDeux : Cible
        /**
         * Neither package is in the set, empty set included.
         */
        data object Aucune : Cible
    }

    fun cible(installees: Set<String>): Cible = when {
        // Checked first: the single-package branches below would otherwise pick Une(WHATSAPP) when
        // both are installed.
        WHATSAPP in installees && BUSINESS in installees -> Cible.LesDeux
        WHATSAPP in installees -> Cible.Une(WHATSAPP)
        BUSINESS in installees -> Cible.Une(BUSINESS)
        else -> Cible.Aucune
    }

    /**
     * L'identifiant qui ouvre la discussion de ce numéro : seuls ses chiffres
     * sont gardés. Renvoie null quand le numéro n'en contient aucun.
     */
    fun discussion(numeroInternational: String): String? =
        numeroInternational.filter(Char::isDigit)
            .ifEmpty { null }
            ?.let { "$it@s.whatsapp.net" }

    /** Comment le reçu part. */
    enum class Format {
        IMAGE,
        PDF;

        companion object {
            /**
             * Exact, case-sensitive match on the constant name; null or unknown text gives null.
             */
            fun lire(valeur: String?): Format? = entries.firstOrNull { it.name == valeur }
        }
    }

    /**
     * Le format du dessin derrière un choix de reçu : celui du choix s'il en a
     * un, sinon le ticket à 80 mm pour le texte à 80 mm et le ticket à 58 mm
     * pour les autres.
     */
    fun dessinPour(choix: RecuPdf.ChoixRecu): RecuPdf.FormatRecu =
        choix.design ?: when (choix) {
            RecuPdf.ChoixRecu.TEXTE_80 -> RecuPdf.FormatRecu.TICKET_80
            else -> RecuPdf.FormatRecu.TICKET_58
        }
}
