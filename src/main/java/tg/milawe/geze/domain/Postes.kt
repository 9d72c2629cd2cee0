package tg.milawe.geze.domain

/**
 * Le DOMAINE des postes, en pur Kotlin : la LETTRE de chaque poste, jamais deux fois la même
 * parmi celles déjà prises.
 */
object Postes {

    /** La LETTRE du poste : celle qu'on a tapée si elle n'est pas vide (sans espaces, en
     *  majuscules), sinon la PROCHAINE libre. */
    fun lettrePour(sienne: String?, prises: Set<String>): String? =
        sienne?.trim()?.uppercase()?.takeIf { it.isNotEmpty() } ?: prochaineLettre(prises)

    /**
     * Les lettres possibles (A→Z).
     */
    private val LETTRES: List<String> = ('A'..'Z').map { it.toString() }

    /**
     * La PREMIÈRE lettre libre : A d'abord, puis la suivante qui ne figure pas parmi [prises].
     * null quand tout l'alphabet est pris.
     */
    fun prochaineLettre(prises: Set<String>): String? {
        // Taken letters are trimmed and uppercased like lettrePour's input, so " b" blocks B and
        // blank entries block nothing. Once all 26 are taken, the result is null.
        val occupees = prises.mapNotNull { it.trim().uppercase().takeIf { s -> s.isNotEmpty() } }.toSet()
        return LETTRES.firstOrNull { it !in occupees }
    }
}
