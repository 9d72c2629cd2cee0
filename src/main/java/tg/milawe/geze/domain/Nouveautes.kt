/*
 * Selects, validates and converts announcements. pourCetAppareil and pourLeWeb run the same chain:
 * a channel flag, an audience check by activity, expiry, blanking any link that
 * Annonces.lienAcceptable rejects, then newest publieLe first. refus vets an entry before it is
 * accepted, and versJson and depuisJson map an entry to and from JsonObjet.
 */
package tg.milawe.geze.domain

/**
 * Le tri et la forme des nouveautés.
 */
object Nouveautes {

    /**
     * A null activite only matches entries with no activities. Expiry is strict: with jusquA =
     * 1000 and maintenant = 1000 the entry is hidden. A rejected link is replaced by null on a
     * copy, so the entry itself is kept.
     */
    fun pourCetAppareil(liste: List<Nouveaute>, activite: String?, surPc: Boolean, maintenant: Long): List<Nouveaute> =
        liste
            .filter { if (surPc) it.surPc else it.surTelephone }
            .filter { it.activites.isEmpty() || (activite != null && activite in it.activites) }
            .filter { it.jusquA == null || maintenant < it.jusquA }
            .map { n ->
                // Un lien non acceptable est retiré plutôt que montré.
                if (n.lien != null && !Annonces.lienAcceptable(n.lien)) n.copy(lien = null) else n
            }
            .sortedByDescending { it.publieLe }

    /**
     * Les nouveautés de la page web, les plus récentes d'abord. Une nouveauté sans activités vise
     * tout le monde ; sinon elle doit partager au moins une activité avec [activites].
     */
    fun pourLeWeb(liste: List<Nouveaute>, activites: Set<String>, maintenant: Long): List<Nouveaute> =
        liste
            .filter { it.surWeb }
            .filter { it.activites.isEmpty() || it.activites.any(activites::contains) }
            .filter { it.jusquA == null || maintenant < it.jusquA }
            .map { n -> if (n.lien != null && !Annonces.lienAcceptable(n.lien)) n.copy(lien = null) else n }
            .sortedByDescending { it.publieLe }

    /**
     * Entries that share one id all count, and they count together as read or unread.
     */
    fun nonLues(liste: List<Nouveaute>, lues: Set<String>): Int = liste.count { it.id !in lues }

    /** La raison pour laquelle une nouveauté serait refusée, sinon nil. */
    fun refus(n: Nouveaute): String? = when {
        // The first failing check wins, so an entry with a blank title and a blank phrase reports
        // only the title.
        n.titre.isBlank() -> "Le titre manque."
        n.phrase.isBlank() -> "La phrase manque."
        // A blank link passes here and is then read back as null by depuisJson.
        n.lien != null && n.lien.isNotBlank() && !Annonces.lienAcceptable(n.lien) -> "Le lien doit commencer par https:// (un lien en clair ne part pas)."
        !n.surTelephone && !n.surPc && !n.surWeb -> "Choisissez au moins le téléphone, le PC ou le web."
        else -> null
    }

    /** La forme JSON d'une nouveauté. */
    fun versJson(n: Nouveaute): JsonObjet =
        JsonObjet()
            .put("id", n.id)
            .put("titre", n.titre)
            .put("phrase", n.phrase)
            .apply { n.lien?.let { put("lien", it) } }
            .put("activites", JsonTableau().apply { n.activites.sorted().forEach { put(it) } })
            .put("telephone", n.surTelephone)
            .put("pc", n.surPc)
            .apply { n.jusquA?.let { put("jusquA", it) } }
            .put("publieLe", n.publieLe)
            .put("web", n.surWeb)
            .put("enAvant", n.enAvant)

    /**
     * Gives null only for a missing or blank id; every other field falls back to a default.
     */
    fun depuisJson(o: JsonObjet): Nouveaute? {
        val id = o.optString("id").ifBlank { null } ?: return null
        // When the array is absent, the range is empty, so the !! below never runs. Blank names
        // are dropped and duplicates merge.
        val activites = o.optJSONArray("activites")
        // The defaults match the data class: telephone and pc are true, web and enAvant are false,
        // and jusquA is null unless the key exists.
        return Nouveaute(
            id = id,
            titre = o.optString("titre"),
            phrase = o.optString("phrase"),
            lien = o.optString("lien").ifBlank { null },
            activites = (0 until (activites?.length() ?: 0)).map { activites!!.optString(it) }.filter { it.isNotBlank() }.toSet(),
            surTelephone = o.optBoolean("telephone", true),
            surPc = o.optBoolean("pc", true),
            jusquA = if (o.has("jusquA")) o.optLong("jusquA") else null,
            publieLe = o.optLong("publieLe"),
            surWeb = o.optBoolean("web", false),
            enAvant = o.optBoolean("enAvant", false)
        )
    }
}
