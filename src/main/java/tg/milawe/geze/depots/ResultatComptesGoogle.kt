/*
 * Three-way outcome: the list of Google accounts seen, a refusal with code and reason, or a
 * failure detail.
 */
package tg.milawe.geze.depots

sealed class ResultatComptesGoogle {
    data class Vus(val comptes: List<CompteGoogle>) : ResultatComptesGoogle()
    data class Refuse(val code: Int, val motif: String) : ResultatComptesGoogle()
    data class Panne(val detail: String) : ResultatComptesGoogle()
}
