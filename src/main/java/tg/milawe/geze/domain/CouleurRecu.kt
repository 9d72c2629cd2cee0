package tg.milawe.geze.domain

/**
 * Palette de couleurs proposée pour la mise en forme des reçus.
 *
 * [barre] est le bandeau plein ; [titre] son pendant pour les titres.
 */
enum class CouleurRecu(
    val nom: String,
    /** Bandeau plein. */
    val barre: Int,
    /** Couleur des titres. */
    val titre: Int,
    /** Fond des étiquettes. */
    val etiquette: Int,
    /** Couleur des valeurs. */
    val valeur: Int,
    /** Couleur d'accent. */
    val accent: Int,
) {
    /**
     * Values are 0xRRGGBB with no alpha byte; the first five entries use one colour for both barre
     * and titre.
     */
    NOIR("Noir", 0x111111, 0x111111, 0xD9D9D9, 0xF3F3F3, 0x111111),
    NUIT_OR("Nuit et or", 0x17140F, 0x17140F, 0xE2CF9F, 0xF8F2E4, 0x8A6A22),
    BLEU_NUIT("Bleu nuit", 0x0D1526, 0x0D1526, 0xC9D3E6, 0xEEF2F9, 0x22355C),
    FORET("Forêt", 0x0C2C23, 0x0C2C23, 0xC3DBD0, 0xEDF5F1, 0x1A4A3B),
    BRAISE("Braise", 0x2A0F12, 0x2A0F12, 0xE8CFCF, 0xFAF0EF, 0x6B262C),
    TERRE("Terre", 0xA9472F, 0x8E3B25, 0xF0D3C8, 0xFBEEE9, 0x8E3B25),
    VIOLET("Violet", 0x4B3B8F, 0x3A2D73, 0xD9D3F0, 0xF2EFFB, 0x3A2D73),
    ARDOISE("Ardoise", 0x3E4C59, 0x2F3A45, 0xD3DAE1, 0xF0F3F6, 0x2F3A45),
    BLEU("Bleu", 0x1479B8, 0x0E5A8A, 0xBFE1F4, 0xEEF6FC, 0x0E5A8A),
    OR("Or", 0xA67F2E, 0x6E541B, 0xECDDB6, 0xFAF4E6, 0x6E541B),
    VERT("Vert", 0x2E7D5B, 0x1F5640, 0xCDE6D7, 0xEFF7F2, 0x1F5640);

    /**
     * depuis matches the constant name, such as "BLEU", not the display nom "Bleu"; a label or
     * null therefore yields NOIR.
     */
    companion object {
        /** Lecture tolérante : un nom inconnu retombe sur [NOIR]. */
        fun depuis(nom: String?): CouleurRecu = entries.firstOrNull { it.name == nom } ?: NOIR
    }
}
