package tg.milawe.geze.domain

/** Suivi des alertes déjà vues, testable sans Android.
 *
 * Une alerte est « neuve » tant que sa clé n'a pas été vue.
 *
 * Clé d'alerte stock = articleId + niveau (passer de BAS à ÉPUISÉ donne
 * une nouvelle clé, donc une alerte neuve). */
object AlertesVues {

    /**
     * The "s:" and "c:" prefixes keep stock and credit keys apart in the same seen set. With the
     * level in the key, going from BAS to EPUISE makes a new key, so the alert is new again.
     */
    fun cle(a: AlerteStock): String = "s:${a.articleId}:${a.niveau.name}"

    /**
     * A debt that becomes overdue changes from AVENIR to RETARD, so it shows as a new alert.
     */
    fun cleCredit(detteId: String, enRetard: Boolean): String =
        "c:$detteId:${if (enRetard) "RETARD" else "AVENIR"}"

    fun estNeuve(cle: String, vues: Set<String>): Boolean = cle !in vues

    /** Nombre d'alertes encore neuves (pastille). */
    fun nbNeuves(cles: List<String>, vues: Set<String>): Int =
        if (cles.isEmpty()) 0 else cles.count { estNeuve(it, vues) }

    /** Élague les clés qui ne correspondent plus à aucune alerte (stock
     * remonté, dette payée) pour que le registre ne grossisse pas. */
    fun nettoyer(vues: Set<String>, actuelles: Set<String>): Set<String> =
        vues intersect actuelles
}
