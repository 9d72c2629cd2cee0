package tg.milawe.geze.domain

object Demandes {

    const val DELAI_ANNONCE = "généralement sous 24 h"

    const val PREFIXE_CLE = "gz-"

    /** Retire les espaces en bord et réduit chaque suite d'espaces à un seul. */
    fun nettoyerNom(nom: String): String = nom.trim().replace(Regex("\\s+"), " ")

    /**
     * The Base32 text is lowercased; the prefix is added unchanged.
     */
    fun nouvelleCle(aleas: ByteArray): String =
        PREFIXE_CLE + CodeActivation.enBase32(aleas).lowercase()

    /**
     * The name is checked after cleaning, so a name of only whitespace is refused.
     */
    fun peutDemander(numero: String, nom: String): Boolean =
        numero.trim().isNotEmpty() && nettoyerNom(nom).isNotEmpty()

    fun phrasePourLeClient(reponse: ReponseDemande, motif: String?): String = when (reponse) {
        ReponseDemande.INCONNUE ->
            "Aucune demande n'est partie depuis ce téléphone. Refaites-en une."
        ReponseDemande.EN_ATTENTE ->
            "Votre demande est partie. Elle est validée à la main, $DELAI_ANNONCE. " +
                "Votre carnet reste entièrement utilisable en attendant."
        ReponseDemande.ACCEPTEE ->
            "C'est accepté. Votre téléphone est branché au serveur."
        ReponseDemande.REFUSEE -> {
            // A null or blank motif leaves just a period; otherwise " : motif." closes the
            // sentence before the next one.
            val detail = motif?.trim()?.takeIf { it.isNotEmpty() }?.let { " : $it." } ?: "."
            "Votre demande n'a pas été acceptée$detail Vous pouvez en refaire une, ou appeler Gézé."
        }
    }
}
