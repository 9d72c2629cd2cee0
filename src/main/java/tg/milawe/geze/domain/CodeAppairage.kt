package tg.milawe.geze.domain

/**
 * Le **code d'appairage** : lie un numéro d'appareil à un identifiant de boutique et à une
 * [Activite], signé et encodé comme le code d'activation.
 *
 * **Format** binaire, avant encodage :
 * - version (1 octet, **11**) ;
 * - numéro d'appareil (5 octets) ;
 * - **activité** (1 octet : l'ordre dans [Activite]) ;
 * - longueur de l'**identifiant de boutique** (1 octet, 1–32) puis cet identifiant (UTF-8) ;
 * - signature ECDSA P-256 SHA-256 de tout ce qui précède.
 *
 * La version 11 n'est jamais lue par [CodeActivation], qui ne connaît que 1 et 2.
 */
object CodeAppairage {

    /**
     * This differs from 1 and 2, so CodeActivation.lire refuses this code as FORMAT_INCONNU.
     */
    private const val VERSION = 11
    private const val OCTETS_APPAREIL = 5

    /** En-tête : version, appareil, activité, longueur de l'identifiant. */
    private const val TAILLE_ENTETE = 8

    /** L'identifiant de boutique tient sur un octet de longueur. */
    const val BOUTIQUE_MAX = 32

    /**
     * Lit un code d'appairage. Le **numéro d'appareil** attendu est optionnel : donné, il **écarte**
     * le code d'un autre appareil ; **absent**, il n'est pas vérifié ici.
     * @param clePubliqueDer la clé publique (DER) de vérification.
     */
    fun lire(code: String, numeroAppareil: String?, clePubliqueDer: ByteArray): LectureAppairage {
        val octets = CodeActivation.depuisBase32(code)
        // La longueur qui importe est lue dans l'en-tête, avec la signature derrière.
        if (octets.size <= TAILLE_ENTETE) return LectureAppairage.Mauvais(LectureCode.Refus.ILLISIBLE)
        if (octets[0] != VERSION.toByte()) return LectureAppairage.Mauvais(LectureCode.Refus.FORMAT_INCONNU)
        val lg = octets[7].toInt() and 0xFF
        val fin = TAILLE_ENTETE + lg
        // The identifier must be 1–32 bytes, with at least one signature byte after it. For
        // example, a 2-byte identifier makes the payload 10 bytes.
        if (lg == 0 || lg > BOUTIQUE_MAX || octets.size <= fin) return LectureAppairage.Mauvais(LectureCode.Refus.ILLISIBLE)
        val charge = octets.copyOf(fin)
        val signature = octets.copyOfRange(fin, octets.size)

        val appareil = CodeActivation.enBase32(charge.copyOfRange(1, 1 + OCTETS_APPAREIL))
        // With a null number the device is not checked, but it is still returned.
        if (numeroAppareil != null && appareil != numeroAppareil.trim().uppercase()) {
            return LectureAppairage.Mauvais(LectureCode.Refus.AUTRE_APPAREIL)
        }
        if (!Crypto.verifierEcdsaP256(clePubliqueDer, charge, signature)) {
            return LectureAppairage.Mauvais(LectureCode.Refus.SIGNATURE)
        }
        val activite = Activite.entries.getOrNull(charge[6].toInt() and 0xFF)
            ?: return LectureAppairage.Mauvais(LectureCode.Refus.FORMAT_INCONNU)
        // Malformed UTF-8 is decoded with replacement characters rather than refused.
        val boutique = charge.copyOfRange(TAILLE_ENTETE, fin).decodeToString()
        return LectureAppairage.Bon(Appairage(appareil, boutique, activite))
    }

    /** La charge signée (clair), que [lire] vérifie par signature. */
    internal fun charge(appairage: Appairage): ByteArray {
        val boutique = appairage.boutiqueId.encodeToByteArray()
        // The bound is on UTF-8 bytes: 20 letters é take 40 bytes and fail.
        require(boutique.isNotEmpty() && boutique.size <= BOUTIQUE_MAX) {
            "L'identifiant de boutique fait 1 à $BOUTIQUE_MAX octets, pas ${boutique.size}"
        }
        val appareil = CodeActivation.depuisBase32(appairage.numeroAppareil).copyOf(OCTETS_APPAREIL)
        // The activity is written as its ordinal, so reordering Activite changes existing codes.
        return byteArrayOf(VERSION.toByte()) + appareil +
            byteArrayOf(appairage.activite.ordinal.toByte(), boutique.size.toByte()) + boutique
    }
}
