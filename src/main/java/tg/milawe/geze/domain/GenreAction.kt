/*
 * Lists the kinds of action, each paired with its own text label.
 */
package tg.milawe.geze.domain

enum class GenreAction(val libelle: String) {
    VENTES("Ventes"),
    ANNULATIONS("Annulées"),
    RENDUS("Rendus"),
    GRACIEES("Graciées"),
    PARKING("Parking"),
    ENTREES("Entrées"),
    SORTIES("Sorties"),
    STOCK("Stock"),
    CAISSE("Caisse"),
}
