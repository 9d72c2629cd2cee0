/*
 * Reads and builds Web access codes. The byte layout is a format byte, a store count, then each
 * store name in UTF-8 behind a one-byte length, followed by an ECDSA P-256 signature over all of
 * those bytes, carried in base 32. `charge` builds the unsigned payload and throws
 * IllegalArgumentException through `require` on bad input. `lire` decodes the code, walks the same
 * layout with bounds checks and verifies the signature. It reports each problem as
 * LectureAcces.Mauvais with a reason rather than throwing.
 */
package tg.milawe.geze.domain

/**
 * Code d'accès au Web : une liste signée de boutiques, lue hors ligne.
 */
object CodeAcces {

    private const val VERSION = 13

    const val BOUTIQUES_MAX = 12

    /**
     * Lit le code et vérifie sa signature ECDSA P-256 avec la clé publique donnée.
     */
    fun lire(code: String, clePubliqueDer: ByteArray): LectureAcces {
        val lu = CodeActivation.depuisBase32(code)
        // Needs more than the version and count bytes, so at least three bytes.
        if (lu.size <= 2) {
            return LectureAcces.Mauvais(LectureCode.Refus.ILLISIBLE)
        }
        if (lu[0] != VERSION.toByte()) {
            return LectureAcces.Mauvais(LectureCode.Refus.FORMAT_INCONNU)
        }
        // The mask reads the count as unsigned, 0 to 255, before the 1 to 12 range check.
        val combien = lu[1].toInt() and 0xFF
        if (combien == 0 || combien > BOUTIQUES_MAX) {
            return LectureAcces.Mauvais(LectureCode.Refus.ILLISIBLE)
        }

        var i = 2
        val boutiques = mutableListOf<String>()
        repeat(combien) {
            // Each name needs its length byte; a zero length or one running past the end rejects
            // the code.
            if (i >= lu.size) return LectureAcces.Mauvais(LectureCode.Refus.ILLISIBLE)
            val taille = lu[i++].toInt() and 0xFF
            if (taille == 0 || i + taille > lu.size) {
                return LectureAcces.Mauvais(LectureCode.Refus.ILLISIBLE)
            }
            boutiques.add(lu.copyOfRange(i, i + taille).decodeToString())
            i += taille
        }

        // The bytes left after the names form the signature and must not be empty. With one 3-byte
        // name, i = 2 + 1 + 3 = 6, so bytes 0 to 5 are the signed part.
        if (i >= lu.size) return LectureAcces.Mauvais(LectureCode.Refus.ILLISIBLE)
        val octetsSignes = lu.copyOf(i)
        val signature = lu.copyOfRange(i, lu.size)

        if (!Crypto.verifierEcdsaP256(clePubliqueDer, octetsSignes, signature)) {
            return LectureAcces.Mauvais(LectureCode.Refus.SIGNATURE)
        }
        return LectureAcces.Bon(AccesWeb(boutiques))
    }

    /** Version, nombre de boutiques, puis chaque nom précédé de sa taille en octets. */
    internal fun charge(acces: AccesWeb): ByteArray {
        require(!(acces.boutiques.isEmpty() || acces.boutiques.size > BOUTIQUES_MAX)) {
            "1 à 12 boutiques, pas ${acces.boutiques.size}"
        }
        // The count fits one byte because it is at most 12.
        var chargeUtile = byteArrayOf(VERSION.toByte(), acces.boutiques.size.toByte())
        for (boutique in acces.boutiques) {
            val nom = boutique.encodeToByteArray()
            // Caps names at 32 bytes, while `lire` accepts any length from 1 to 255.
            require(!(nom.isEmpty() || nom.size > 32)) {
                "Un nom de boutique fait 1 à 32 octets, pas ${nom.size} (« $boutique »)"
            }
            chargeUtile = chargeUtile + nom.size.toByte() + nom
        }
        return chargeUtile
    }
}
