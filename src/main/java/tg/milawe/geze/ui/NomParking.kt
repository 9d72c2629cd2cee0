package tg.milawe.geze.ui

/**
 * Returns the requested name, or brand when that name is empty or whitespace only.
 */
suspend fun nomParking(nomDemande: String, brand: String): String {
    if (nomDemande.isBlank()) {
        return brand
    }
    return nomDemande
}
