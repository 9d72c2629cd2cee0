package tg.milawe.geze.ui.ecrans

/** En-tête du document : tous les champs sont vides par défaut. */
data class EnTeteApercu(
    val boutique: String = "",
    val adresse: String = "",
    val contact: String = "",
    val editeLe: String = "",
    val signataire: String = "",
)
