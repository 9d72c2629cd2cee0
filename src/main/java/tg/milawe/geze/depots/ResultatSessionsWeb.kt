/*
 * Reading web sessions ends in exactly one case: the sessions seen, a refusal with code and motif,
 * or a failure.
 */
package tg.milawe.geze.depots

/** Résultat de la lecture des sessions Web. */
sealed class ResultatSessionsWeb {
    data class Vues(
        val sessions: List<SessionWeb>,
    ) : ResultatSessionsWeb()

    data class Refuse(
        val code: Int,
        val motif: String,
    ) : ResultatSessionsWeb()

    data class Panne(
        val detail: String,
    ) : ResultatSessionsWeb()
}
