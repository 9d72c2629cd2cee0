package tg.milawe.geze.domain

enum class MoyenPaiement(val nom: String, val court: String, val mobile: Boolean) {
    ESPECES("Espèces", "Espèces", false),
    FLOOZ("Flooz", "Flooz", true),
    MIXX("Mixx", "Mixx", true),
    WAVE("Wave", "Wave", true),
    CARTE("Carte / banque", "Carte", false);

    companion object {
        /** Le moyen tel qu'il s'écrit en base : rien pour les espèces, le nom
         * de l'enum sinon. */
        fun enBase(m: MoyenPaiement?): String? = m?.takeIf { it != ESPECES }?.name

        /** Le moyen d'une ligne de base : null pour un code absent, inconnu
         * ou celui des espèces. */
        fun lire(code: String?): MoyenPaiement? = entries.find { it.name == code }
            ?.takeUnless { it == ESPECES }
    }
}
