package tg.milawe.geze.depots

/**
 * Ce qui revient d'un appairage. [Refuse] porte le code et le motif du refus.
 */
sealed class ResultatAppairage {
    /**
     * prefixePoste and pour are empty when not given.
     */
    data class Apparie(
        val jeton: String,
        val boutiqueId: String,
        val activite: String,
        /** Le préfixe du poste (vide par défaut). */
        val prefixePoste: String = "",
        /** Pour quel appareil (vide par défaut). */
        val pour: String = "",
    ) : ResultatAppairage()

    /**
     * Carries a numeric code with the reason.
     */
    data class Refuse(val code: Int, val motif: String) : ResultatAppairage()

    /**
     * Carries only a text detail, no code, unlike Refuse.
     */
    data class Panne(val detail: String) : ResultatAppairage()
}
