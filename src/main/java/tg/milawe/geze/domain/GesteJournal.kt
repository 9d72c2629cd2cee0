package tg.milawe.geze.domain

/** Ce qu'on peut faire d'une ligne du journal. */
enum class GesteJournal(val titre: String) {
    /**
     * Each action carries its caption in titre.
     */
    OUVRIR_VENTES("Ouvrir dans Ventes"),
    OUVRIR_CREDITS("Ouvrir dans Crédits"),
    OUVRIR_STOCK("Ouvrir dans Stock"),
    OUVRIR_DEPENSES("Ouvrir dans Dépenses"),
    VOIR_LA_JOURNEE("Voir sa journée"),
}
