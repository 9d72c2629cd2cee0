/*
 * Three-way outcome: success with a cloud and a send flag, a coded refusal, or a failure detail.
 */
package tg.milawe.geze.depots

sealed class ResultatCloud {
    data class Su(val cloud: CloudConnu, val envoi: Boolean) : ResultatCloud()
    data class Refuse(val code: Int, val motif: String) : ResultatCloud()
    data class Panne(val detail: String) : ResultatCloud()
}
