package tg.milawe.geze.ui.ecrans

/** Les formats de fichier dans lesquels un rapport peut être produit. */
enum class FichierRapport(
    val nom: String,
    /** Comment le nommer dans une phrase : « le PDF ». */
    val article: String,
) {
    PDF("PDF", "le PDF"),

    /**
     * The article elides to « l’ » before the vowel, with a typographic apostrophe.
     */
    EXCEL("Excel", "l’Excel"),

    CSV("CSV", "le CSV"),
}
