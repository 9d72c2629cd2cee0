package tg.milawe.geze.domain

/**
 * Encodage des chaînes pour une query d'URI, selon la RFC 3986 : tout octet hors
 * des caractères « unreserved » devient `%HH`.
 */
object UrlTexte {

    /** Les seuls caractères jamais encodés (RFC-3986 « unreserved »). */
    private const val JAMAIS_RESERVES = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-._~"

    private const val HEX = "0123456789ABCDEF"

    /**
     * Encode `texte` en UTF-8, octet par octet : un caractère non ASCII devient
     * plusieurs `%HH`.
     */
    fun encoder(texte: String): String = buildString(texte.length) {
        for (octet in texte.encodeToByteArray()) {
            // Bytes are signed; masking maps -61 to 195 (0xC3), keeping HEX indexes within 0..15.
            val valeur = octet.toInt() and 0xFF
            val caractere = valeur.toChar()
            if (valeur < 0x80 && caractere in JAMAIS_RESERVES) {
                append(caractere)
            } else {
                // Example: space becomes %20, and é (UTF-8 C3 A9) becomes %C3%A9.
                append('%').append(HEX[valeur shr 4]).append(HEX[valeur and 0x0F])
            }
        }
    }
}
