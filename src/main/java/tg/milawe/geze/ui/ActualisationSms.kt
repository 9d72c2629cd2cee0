package tg.milawe.geze.ui

import tg.milawe.geze.domain.FluxSms

// Petit bilan d'une relecture des SMS : combien de suggestions ont un identifiant de SMS
// absent de l'ensemble connu avant la relecture.
object ActualisationSms {
    fun bilan(avant: Set<Long>, apres: List<FluxSms.SuggestionSms>): String {
        // Every suggestion whose SMS id is absent from avant counts, so a repeated id counts
        // again.
        val nouvelles = apres.count { it.idSms !in avant }
        return when (nouvelles) {
            0 -> "SMS relus : rien de nouveau."
            1 -> "SMS relus : 1 nouvelle opération."
            else -> "SMS relus : $nouvelles nouvelles opérations."
        }
    }
}
