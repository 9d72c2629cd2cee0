package tg.milawe.geze.domain

/** Règle de décompte des jours. */
enum class RegleJour(val nom: String) {
    /**
     * nom holds a readable label, distinct from the constant's name.
     */
    VINGT_QUATRE_HEURES("24 h entamées"),
    CHAQUE_DATE("Chaque date compte")
}
