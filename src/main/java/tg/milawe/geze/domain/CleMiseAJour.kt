package tg.milawe.geze.domain

/**
 * Clés publiques acceptées pour signer les mises à jour.
 * Format : SPki (SubjectPublicKeyInfo), en hexadécimal.
 */
object CleMiseAJour {
    private const val PUBLIQUE_HEX =
        "3059301306072a8648ce3d020106082a8648ce3d030107034200043e16d9aed8f18a78c37fc90a8269968d4646d53340d7db056255229f689af5ae873f257008f6c93e7e45b13f9b518fbcf189399c49a40a942a1255a25100fe6f"

    private fun depuisHex(hex: String) = ByteArray(hex.length / 2) {
        hex.substring(it * 2, it * 2 + 2).toInt(16).toByte()
    }

    /**
     * Decoded anew on each call, so the returned arrays are never shared between callers.
     */
    fun toutes(): List<ByteArray> = listOf(depuisHex(PUBLIQUE_HEX))
}
