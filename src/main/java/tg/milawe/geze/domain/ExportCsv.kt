package tg.milawe.geze.domain

import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.format.DateTimeFormat
import kotlinx.datetime.format.char

/**
 * Construit le fichier CSV des opérations, dans un format attendu des tableurs :
 * - séparateur `;` ;
 * - [enOctets] encode le texte en UTF-16LE précédé de son BOM ;
 * - montants stockés en unités mineures, exportés avec une virgule décimale
 *   quand la devise a des décimales (180000 => "1800,00") ;
 * - un champ contenant `;`, un guillemet ou un saut de ligne est mis entre
 *   guillemets, les guillemets internes doublés ;
 * - un champ qui commence par `=`, `+`, `-`, `@`, une tabulation ou un retour
 *   chariot, sans être un nombre, est préfixé d'une apostrophe pour qu'un
 *   tableur ne l'interprète pas comme une formule ;
 * - une ligne par opération, triée par date (les dates identiques gardent
 *   l'ordre de la liste fournie) ;
 * - les noms sont nettoyés des emojis.
 *
 * Une ligne supplémentaire « Solde de départ » accompagne, sur demande, chaque
 * compte dont le solde initial n'est pas nul ; elle est datée de la création
 * du compte.
 */
object ExportCsv {

    const val SEPARATEUR = ';'
    const val TYPE_ENTREE = "Entrée"
    const val TYPE_SORTIE = "Sortie"

    /** Intitulé de type de la ligne qui rapporte le solde de départ d'un compte. */
    const val SOLDE_DEPART = "Solde de départ"

    /**
     * This order must match the field list built in generer, column by column.
     */
    val COLONNES = listOf(
        "Date", "Heure", "Compte", "Type", "Montant", "Devise",
        "Catégorie", "Personne", "Désignation", "Transfert", "Dette",
    )

    private val FORMAT_DATE: DateTimeFormat<LocalDateTime> =
        LocalDateTime.Format { year(); char('-'); monthNumber(); char('-'); day() }
    /**
     * There are no seconds, so two rows in the same minute may look equal yet sort by their full
     * milliseconds.
     */
    private val FORMAT_HEURE: DateTimeFormat<LocalDateTime> =
        LocalDateTime.Format { hour(); char(':'); minute() }

    // Un champ de cette forme est un nombre, pas une formule : on le laisse tel quel.
    private val NOMBRE = Regex("[+-]?[0-9][0-9 .,\\u00A0\\u202F]*%?")

    /** Le contenu en UTF-16LE, précédé du BOM (FF FE). */
    fun enOctets(contenu: String): ByteArray {
        // Two bytes per UTF-16 code unit, plus two for the BOM. A surrogate pair already counts as
        // two units, so "ab" yields 6 bytes.
        val octets = ByteArray(contenu.length * 2 + 2)
        octets[0] = 0xFF.toByte()
        octets[1] = 0xFE.toByte()
        var j = 2
        for (c in contenu) {
            // The low byte comes first for little-endian. A code unit is at most 0xFFFF, so the
            // shift leaves a single byte.
            octets[j++] = (c.code and 0xFF).toByte()
            octets[j++] = (c.code shr 8).toByte()
        }
        return octets
    }

    fun generer(
        operations: List<Operation>,
        comptes: List<Compte>,
        categories: Map<String, String>,
        personnes: Map<String, String>,
        devise: Devise,
        zone: (Long) -> LocalDateTime,
        avecSoldesDeDepart: Boolean = true,
    ): String = buildString {
        // The header is not escaped, since no column name holds a separator, quote or formula
        // sign.
        append(COLONNES.joinToString(";"))
        for (ligne in lignes(operations, comptes, categories, personnes, zone, avecSoldesDeDepart)) {
            val champs = listOf(
                ligne.date,
                ligne.heure,
                ligne.compte,
                ligne.type,
                montantBrut(ligne.montantMinor, devise),
                devise.name,
                ligne.categorie,
                ligne.personne,
                ligne.designation,
                if (ligne.transfert) "Oui" else "",
                ligne.dette,
            )
            // The newline goes before each row, so there is no trailing newline and an empty list
            // yields the header alone.
            append('\n')
            append(champs.joinToString(";") { echapper(it) })
        }
    }

    /** Les lignes de l'export, triées par date. */
    fun lignes(
        operations: List<Operation>,
        comptes: List<Compte>,
        categories: Map<String, String>,
        personnes: Map<String, String>,
        zone: (Long) -> LocalDateTime,
        avecSoldesDeDepart: Boolean = true,
    ): List<LigneExport> {
        // With duplicate account ids, the last account's name wins.
        val nomsComptes = comptes.associate { it.id to it.nom }
        val lignes =
            buildList {
                // Les soldes de départ non nuls, si demandés.
                for (compte in comptes.filter { avecSoldesDeDepart && it.soldeInitial != 0L }) {
                    val instant = zone(compte.creeLe)
                    add(
                        LigneExport(
                            tri = compte.creeLe,
                            date = FORMAT_DATE.format(instant),
                            heure = FORMAT_HEURE.format(instant),
                            compte = sansEmoji(compte.nom),
                            type = SOLDE_DEPART,
                            montantMinor = compte.soldeInitial,
                            categorie = "",
                            personne = "",
                            designation = "",
                            transfert = false,
                            dette = "",
                        ),
                    )
                }
                for (op in operations) {
                    val instant = zone(op.dateMillis)
                    add(
                        LigneExport(
                            tri = op.dateMillis,
                            date = FORMAT_DATE.format(instant),
                            heure = FORMAT_HEURE.format(instant),
                            compte = sansEmoji(nomsComptes[op.compteId] ?: "Compte retiré"),
                            type = if (op.type == TypeOperation.ENTREE) TYPE_ENTREE else TYPE_SORTIE,
                            montantMinor = op.montant,
                            categorie = op.categorieId?.let(categories::get)?.let(::sansEmoji) ?: "",
                            personne = op.personneId?.let(personnes::get)?.let(::sansEmoji) ?: "",
                            designation = op.designation?.let(::sansEmoji) ?: "",
                            transfert = op.transfertId != null,
                            dette =
                                when (op.roleDette) {
                                    // An operation with no debt role leaves the Dette column
                                    // empty.
                                    null -> ""
                                    RoleDette.CREATION -> "Création"
                                    RoleDette.REMBOURSEMENT -> "Remboursement"
                                },
                        ),
                    )
                }
            }
        // Tri stable : à date égale, l'ordre d'insertion est conservé.
        return lignes.sortedBy { it.tri }
    }

    /** Le montant en chiffres bruts, sans séparateur de milliers, virgule décimale. */
    private fun montantBrut(minor: Long, devise: Devise): String {
        // Zero-decimal currencies export the raw integer, e.g. 1800 stays "1800".
        if (devise.decimales == 0) return minor.toString()
        // The sign is handled apart so that -5 becomes "-0,05" rather than "0,-5". 180000 gives
        // "1800,00".
        val signe = if (minor < 0L) "-" else ""
        val abs = Math.abs(minor)
        val entier = abs / 100L
        val centimes = (abs % 100L).toString().padStart(2, '0')
        return "$signe$entier,$centimes"
    }

    /** Retire les caractères hors plan de base et les sélecteurs d'emoji, puis compresse les espaces. */
    private fun sansEmoji(texte: String): String =
        texte.filter { !it.isSurrogate() && it != '\uFE0F' && it != '\u20E3' }
            .replace(Regex("[ \\t]+"), " ")
            .trim()

    private fun echapper(brut: String): String {
        // The apostrophe is added before quoting, so it ends up inside the quotes.
        val champ = sansFormule(brut)
        // Names and designations keep their line breaks, so quoting on \n or \r keeps them in one
        // cell.
        return if (champ.any { it == ';' || it == '"' || it == '\n' || it == '\r' }) {
            "\"" + champ.replace("\"", "\"\"") + "\""
        } else {
            champ
        }
    }

    /**
     * A negative amount such as "-1800,00" matches NOMBRE and is left unchanged. "-" alone or
     * "=A1" gets the apostrophe, and an empty field stays empty.
     */
    internal fun sansFormule(champ: String): String =
        if (champ.isNotEmpty() && champ[0] in "=+-@\t\r" && !NOMBRE.matches(champ)) "'$champ" else champ
}
