package tg.milawe.geze.domain

/**
 * Clés publiques SPki (SubjectPublicKeyInfo) acceptées pour les signatures de licence.
 *
 *  - octets()    → clé principale
 *  - duServeur() → clé du serveur
 */
object CleLicence {
    /**
     * Two hex digits per byte: an odd final digit is dropped, and a non-hex pair throws
     * NumberFormatException.
     */
    private fun depuisHex(hex: String): ByteArray = ByteArray(hex.length / 2) {
        hex.substring(it * 2, it * 2 + 2).toInt(16).toByte()
    }

    // ⬇ Clé principale.
    private const val PUBLIQUE_HEX =
        "3059301306072a8648ce3d020106082a8648ce3d0301070342000498245805219db83d58763ec1863534870b5f206eb3dff3f4c29f6c4352c18a937779dabdca751170e2089ce30d3e5d21d01e38b1342d58fb061d9df74068e997"

    // ⬇ Clé serveur.
    private const val SERVEUR_HEX =
        "3059301306072a8648ce3d020106082a8648ce3d030107034200046366b0159e2438b67d765b7f3c8854c4cd8ebe5196938a28479e55e77b88069852e2d718949e6f6cd0f8529eb3526270c7b9945b1609d813cceeb5be4c0a9e48"

    /**
     * Each call decodes again into a new array, so a caller changing it leaves the stored key
     * intact.
     */
    fun octets(): ByteArray = depuisHex(PUBLIQUE_HEX)
    fun duServeur(): ByteArray = depuisHex(SERVEUR_HEX)

    /** Toutes les clés acceptées : la principale puis celle du serveur. */
    fun toutes(): List<ByteArray> = listOf(octets(), duServeur())
}
