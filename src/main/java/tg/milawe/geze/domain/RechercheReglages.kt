package tg.milawe.geze.domain

/**
 * Le rechercheur des réglages : un filtre multi-mots qui porte sur le **contenu** de la règle
 * (mots-clés compris), pas sur son seul titre.
 *
 * Chaque mot de la requête doit être présent quelque part dans l'entrée (AND, dans l'ordre
 * indifférent) ; les accents et la casse sont escamotés. Une requête vide laisse tout passer.
 * Pas de note de pertinence ni de classement.
 */
object RechercheReglages {

    /**
     * The query is split on spaces only, and empty pieces from repeated spaces are dropped.
     */
    private fun motsDe(saisie: String): List<String> =
        Normalisation.normaliser(saisie).split(' ').filter { it.isNotEmpty() }

    /** Le texte où chercher : titre, lieu et mots-clés de la règle, normalisés. */
    private fun texteDe(e: EntreeReglage): String = buildString {
        // The spaces keep the end of one field from joining the start of the next into a false
        // match.
        append(e.titre); append(' '); append(e.ou)
        e.mots.forEach { append(' '); append(it) }
    }.let(Normalisation::normaliser)

    /** Les entrées dont **tous** les mots de la [saisie] se trouvent dans le texte. */
    fun filtrer(entrees: List<EntreeReglage>, saisie: String): List<EntreeReglage> {
        val mots = motsDe(saisie)
        if (mots.isEmpty()) return entrees
        // Each word is a substring match, so "sauv" finds "sauvegarde". The text is rebuilt for
        // every entry.
        return entrees.filter { e -> val t = texteDe(e); mots.all(t::contains) }
    }
}
