package tg.milawe.geze.domain

import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atStartOfDayIn
import kotlinx.datetime.daysUntil
import kotlinx.datetime.toLocalDateTime
import kotlin.time.Instant

/**
 * Outils du code d'activation : une charge signée, encodée en base 32 (alphabet [ALPHABET]) et
 * groupée par 5 caractères pour l'affichage. Tout ce qui est commun au fabricant et à l'application.
 *
 * **Format** binaire, avant encodage :
 * - version (1 octet : 1, ou 2 avec les modules) ;
 * - numéro d'appareil (5 octets) ;
 * - début de l'abonnement, en **jours depuis le 1er janvier 2026** (2 octets, big-endian) ;
 * - unité de la durée (1 octet : l'ordre dans [UniteLicence]) puis le nombre d'unités (1 octet) ;
 * - **modules payés** (version 2 uniquement, 1 octet : le masque de [Modules]) ;
 *   **absent en version 1 = tous les modules** ;
 * - signature ECDSA P-256 SHA-256 de tout ce qui précède.
 *
 * Le numéro d'appareil est un **condensé** de la source donnée à [numeroAppareil] (5 octets).
 */
object CodeActivation {

    /** Alphabet Crockford (base 32) : sans I, L, O, U. */
    const val ALPHABET = "0123456789ABCDEFGHJKMNPQRSTVWXYZ"

    /** Ancre des dates compactes : le premier jour de 2026. */
    private val ORIGINE = LocalDate(2026, 1, 1)

    /**
     * Version 1 carries no module byte; reading it yields all modules.
     */
    private const val VERSION = 1
    private const val OCTETS_APPAREIL = 5

    /** Version **2** : une partie en plus, les modules payés (voir le format). */
    private const val VERSION_MODULES = 2

    /** Taille de la charge en v1 : version + appareil + début (2) + unité + nombre. */
    private const val TAILLE_CHARGE = 1 + OCTETS_APPAREIL + 2 + 1 + 1

    /** Taille de la charge en v2 : la charge v1, plus le masque des modules payés. */
    private const val TAILLE_CHARGE_MODULES = TAILLE_CHARGE + 1

    /** Le numéro d'appareil d'une machine (SHA-256 de sa source, 5 premiers octets, en base 32). */
    fun numeroAppareil(source: String): String =
        enBase32(Crypto.sha256(source.encodeToByteArray()).copyOf(OCTETS_APPAREIL))

    /**
     * Lit un code d'activation : vérifie qu'il est destiné à cet appareil, vérifie la signature, et
     * place le début de l'abonnement au début du jour local dans [zone].
     * @param clePubliqueDer la clé publique (DER) de vérification.
     */
    fun lire(
        code: String,
        numeroAppareil: String,
        clePubliqueDer: ByteArray,
        zone: TimeZone = TimeZone.currentSystemDefault(),
    ): LectureCode =
        lire(code, numeroAppareil, listOf(clePubliqueDer), zone)

    /**
     * Comme ci-dessus, mais accepte un code signé par **une des clés** de [clesPubliques].
     */
    fun lire(
        code: String,
        numeroAppareil: String,
        clesPubliques: List<ByteArray>,
        zone: TimeZone = TimeZone.currentSystemDefault(),
    ): LectureCode {
        val octets = depuisBase32(code)
        // At least one signature byte must follow the shortest payload (10 bytes). This also
        // guards the read of the version byte when the input is empty.
        if (octets.size <= TAILLE_CHARGE) return LectureCode.Mauvais(LectureCode.Refus.ILLISIBLE)
        // La version se lit avant tout le reste : elle dit où commence la signature.
        val tailleCharge = when (octets[0].toInt()) {
            VERSION -> TAILLE_CHARGE
            VERSION_MODULES -> TAILLE_CHARGE_MODULES
            else -> return LectureCode.Mauvais(LectureCode.Refus.FORMAT_INCONNU)
        }
        // A version 2 payload is 11 bytes, so an 11-byte code that passed the first check is
        // refused here.
        if (octets.size <= tailleCharge) return LectureCode.Mauvais(LectureCode.Refus.ILLISIBLE)
        val charge = octets.copyOf(tailleCharge)
        val signature = octets.copyOfRange(tailleCharge, octets.size)

        val appareil = charge.copyOfRange(1, 1 + OCTETS_APPAREIL)
        // The device is checked before the signature, so a code for another machine reports
        // AUTRE_APPAREIL even if its signature is also bad.
        if (enBase32(appareil) != numeroAppareil.trim().uppercase()) {
            return LectureCode.Mauvais(LectureCode.Refus.AUTRE_APPAREIL)
        }

        // Any key that verifies is enough, and an empty key list refuses every code.
        if (clesPubliques.none { Crypto.verifierEcdsaP256(it, charge, signature) }) {
            return LectureCode.Mauvais(LectureCode.Refus.SIGNATURE)
        }

        // Unsigned big-endian day count: bytes 0x01 0x02 give 258 days after the origin.
        val debut = ((charge[1 + OCTETS_APPAREIL].toInt() and 0xFF) shl 8) or
            (charge[1 + OCTETS_APPAREIL + 1].toInt() and 0xFF)
        // The unit is its ordinal in UniteLicence, so reordering those entries changes what
        // existing codes mean.
        val unite = UniteLicence.entries.getOrNull(charge[1 + OCTETS_APPAREIL + 2].toInt() and 0xFF)
            ?: return LectureCode.Mauvais(LectureCode.Refus.FORMAT_INCONNU)
        // Read as unsigned, 0–255, while the writer clamps it to 1–255.
        val nombre = charge[1 + OCTETS_APPAREIL + 3].toInt() and 0xFF
        // Un code v1 couvre tous les modules.
        val modules = if (tailleCharge == TAILLE_CHARGE) Modules.TOUS
        else Modules.depuisMasque(charge[TAILLE_CHARGE].toInt() and 0xFF)
        // A mask that maps to no module is refused.
        if (modules.isEmpty()) return LectureCode.Mauvais(LectureCode.Refus.FORMAT_INCONNU)

        // The start is midnight local time in zone, so the same code read in two zones gives
        // different millis.
        return LectureCode.Bon(
            Activation(
                numeroAppareil = enBase32(appareil),
                debutMillis = ORIGINE.plusJours(debut).atStartOfDayIn(zone).toEpochMilliseconds(),
                unite = unite,
                nombre = nombre,
                modules = modules,
            ),
        )
    }

    // --- Fabrication -------------------------------------------------------------------------

    /** La charge signée (clair), que [lire] vérifie par signature. */
    internal fun charge(activation: Activation, zone: TimeZone): ByteArray {
        // Only the local date in zone is kept, and the time of day is dropped.
        val debut = Instant.fromEpochMilliseconds(activation.debutMillis)
            .toLocalDateTime(zone).date
        // For example, 2026-02-01 gives 31, written as 0x00 0x1F. Only the low 16 bits are
        // written.
        val jours = ORIGINE.daysUntil(debut)
        // A shorter decoded number is zero-padded to 5 bytes, and a longer one is cut.
        val appareil = depuisBase32(activation.numeroAppareil).let {
            it.copyOf(OCTETS_APPAREIL)
        }
        // Tous les modules : le format v1.
        if (activation.modules == Modules.TOUS) return byteArrayOf(VERSION.toByte()) + appareil +
            byteArrayOf(((jours shr 8) and 0xFF).toByte(), (jours and 0xFF).toByte(),
                activation.unite.ordinal.toByte(), activation.nombre.coerceIn(1, 255).toByte())

        // Version 2 is written only when the modules are not all of them, and it adds the mask
        // byte.
        return byteArrayOf(VERSION_MODULES.toByte()) + appareil +
            byteArrayOf(
                ((jours shr 8) and 0xFF).toByte(),
                (jours and 0xFF).toByte(),
                activation.unite.ordinal.toByte(),
                activation.nombre.coerceIn(1, 255).toByte(),
                // Le masque des modules.
                Modules.masque(activation.modules).toByte(),
            )
    }

    /** Accès public à la charge signée d'une [activation]. */
    fun chargeDe(activation: Activation, zone: TimeZone): ByteArray = charge(activation, zone)

    // --- Écriture base 32 -------------------------------------------------------------------

    fun enBase32(data: ByteArray): String {
        val sortie = StringBuilder()
        var buffer = 0
        // Bits are consumed 5 at a time, most significant first. The count stays below 13, so high
        // bits shifted out of buffer never matter.
        var bits = 0
        for (octet in data) {
            buffer = (buffer shl 8) or (octet.toInt() and 0xFF)
            bits += 8
            while (bits >= 5) {
                sortie.append(ALPHABET[(buffer shr (bits - 5)) and 0x1F])
                bits -= 5
            }
        }
        // The last partial group is zero-padded on the right, with no '=' padding. For example, 5
        // bytes give 40 bits, exactly 8 characters.
        if (bits > 0) sortie.append(ALPHABET[(buffer shl (5 - bits)) and 0x1F])
        return sortie.toString()
    }

    internal fun depuisBase32(texte: String): ByteArray {
        val sortie = ArrayList<Byte>()
        var buffer = 0
        var bits = 0
        for (brut in texte.uppercase()) {
            val c = when (brut) {
                'I', 'L' -> '1'
                'O' -> '0'
                else -> brut
            }
            val valeur = ALPHABET.indexOf(c)
            if (valeur < 0) continue
            buffer = (buffer shl 5) or valeur
            bits += 5
            // Fewer than 8 leftover bits at the end are dropped, which undoes the encoder's
            // padding.
            if (bits >= 8) {
                sortie.add(((buffer shr (bits - 8)) and 0xFF).toByte())
                bits -= 8
            }
        }
        return sortie.toByteArray()
    }

    /** Groupe un code par blocs de 5 caractères, séparés par des tirets. */
    internal fun groupe(code: String): String = code.chunked(5).joinToString("-")
}
