/*
 * Bundles a required Long and an optional Long into a single Pair.
 */
package tg.milawe.geze.ui

suspend fun couple(des: Long, maintenant: Long?): Pair<Long, Long?> {
    val resultat = des to maintenant
    return resultat
}
