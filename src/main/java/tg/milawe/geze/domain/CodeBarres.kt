package tg.milawe.geze.domain

/**
 * Ramène une **saisie brute** de la douchette à la valeur qu'elle atteste.
 *
 * Une saisie faite entièrement de caractères de la rangée des chiffres d'un clavier azerty sans
 * majuscule (`à&é"'(-è_ç`) est ramenée aux chiffres que ces touches portent ; toute autre saisie
 * est rendue telle quelle.
 */
object CodeBarres {

    /** Longueur minimale (après rognage) d'une saisie à convertir. */
    private const val LONGUEUR_MIN = 4

    /** La rangée des chiffres d'un azerty sans majuscule, de 0 à 9 : la position donne le chiffre. */
    private const val RANGEE = "à&é\"'(-è_ç"

    /**
     * Les chiffres que [texte] signifie s'il n'est fait que de caractères de [RANGEE] ; [texte]
     * tel quel sinon.
     */
    fun lu(texte: String): String {
        val d = texte.trim()
        // Shorter or mixed input returns the untrimmed original. The length bound applies after
        // trimming.
        if (d.length < LONGUEUR_MIN || !d.all { it in RANGEE }) return texte
        // The position in RANGEE is the digit: &é"' gives 1234.
        return buildString(d.length) { for (c in d) append('0' + RANGEE.indexOf(c)) }
    }
}
