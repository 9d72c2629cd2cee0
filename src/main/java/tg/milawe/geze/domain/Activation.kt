package tg.milawe.geze.domain

/**
 * Une activation décodée.
 *
 * @param numeroAppareil numéro de l'appareil.
 * @param debutMillis début de la validité, en millisecondes Unix.
 * @param unite unité de durée de la licence.
 * @param nombre nombre d'unités.
 * @param modules modules couverts par ce code (défaut : tous).
 */
data class Activation(
    val numeroAppareil: String,
    val debutMillis: Long,
    val unite: UniteLicence,
    val nombre: Int,
    val modules: Set<Module> = Modules.TOUS,
)
