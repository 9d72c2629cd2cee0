package tg.milawe.geze.domain

/**
 * Le « repère par rapport au mois d'avant » : l'indice dit seulement
 * « plus / moins / pareil ».
 */
object Repere {

    /** Indice d'évolution. */
    enum class Verdict { PLUS, MOINS, PAREIL }

    /** Où se situe le mois en cours par rapport au mois d'avant. */
    fun verdict(sorties: Long, precedent: Long): Verdict? = when {
        // Pas de point de comparaison : on ne dit rien plutôt qu'un « pareil ».
        sorties == 0L && precedent == 0L -> null
        // Reached only when at least one amount is non-zero, so 0 against 5000 gives MOINS and
        // 5000 against 0 gives PLUS.
        sorties > precedent -> Verdict.PLUS
        sorties < precedent -> Verdict.MOINS
        else -> Verdict.PAREIL
    }

    /** La formulation du verdict pour les dépenses. */
    fun phrase(verdict: Verdict): String = when (verdict) {
        Verdict.PLUS -> "Vous dépensez plus."
        Verdict.MOINS -> "Vous dépensez moins."
        Verdict.PAREIL -> "Vous êtes au même niveau."
    }

    /** La variante « engins » : mêmes verdicts, formulés en réception. */
    fun phraseEngins(verdict: Verdict): String = when (verdict) {
        Verdict.PLUS -> "Vous en recevez plus."
        Verdict.MOINS -> "Vous en recevez moins."
        // The PAREIL wording matches phrase, so both variants read alike.
        Verdict.PAREIL -> "Vous êtes au même niveau."
    }
}
