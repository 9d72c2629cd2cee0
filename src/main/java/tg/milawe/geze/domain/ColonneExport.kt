package tg.milawe.geze.domain

/**
 * Les colonnes d'un export, dans l'ordre où elles s'écrivent : leur titre, leur largeur et si
 * elles portent des nombres.
 */
enum class ColonneExport(val titre: String, val largeur: Int, val numerique: Boolean = false) {
    /**
     * Declaration order is the column order, so moving an entry moves its column in every export.
     */
    DATE("Date", 11),
    HEURE("Heure", 7),
    COMPTE("Compte", 16),
    TYPE("Type", 15),
    ENTREE("Entrée", 13, numerique = true),
    SORTIE("Sortie", 13, numerique = true),
    CATEGORIE("Catégorie", 14),
    PERSONNE("Personne", 14),
    DESIGNATION("Désignation", 26),
    TRANSFERT("Transfert", 9),
    DETTE("Dette", 15),
}
