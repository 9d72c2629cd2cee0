package tg.milawe.geze.domain

/**
 * Les packs métier : chacun propose un gabarit de catégories adapté à une activité.
 */
enum class PackActivite(val cle: String, val nom: String, val resume: String) {
    /**
     * Each new constant needs its template in Packs.categories, whose when has no else.
     */
    CONSTRUCTION(
        cle = "construction",
        nom = "Construction",
        resume = "Matériaux, main-d'œuvre et matériel de chantier",
    ),
}
