package tg.milawe.geze.domain

/**
 * Le contenu du QR de jumelage : l'adresse d'abord, le code de jumelage ensuite,
 * séparés par un retour à la ligne.
 *
 * Logique pure : aucun lien.
 */
object QrAppairage {

    /** Assemble adresse et code tels qu'ils figurent dans le QR. */
    fun ecrire(adresse: String, code: String): String =
        adresse.trim() + '\n' + code.trim()

    data class Contenu(
        /** L'adresse http(s), s'il y en avait une ; prête à reporter dans le champ. */
        val adresse: String?,
        /** Le code de jumelage, lignes recollées. */
        val code: String,
    )

    /**
     * Lit ce que le QR apporte. Sans adresse reconnaissable, tout est rendu en code :
     * la suite scannée telle quelle redevient un jumelage ordinaire, jamais une fausse
     * adresse. Les lignes du code se recollent sans espace.
     */
    fun lire(texte: String): Contenu {
        // Trimming drops carriage returns and blank lines, so CRLF endings or a trailing newline
        // change nothing.
        val lignes = texte.split('\n').map { it.trim() }.filter { it.isNotEmpty() }
        if (lignes.isEmpty()) return Contenu(null, "")
        val premiere = lignes.first()
        // Only the first line is tested, case-insensitively. A later address line is glued into
        // the code.
        val adresse = if (premiere.startsWith("http://", ignoreCase = true) ||
            premiere.startsWith("https://", ignoreCase = true)
        ) premiere else null
        // For example, an address line followed by "AB" and "CD" gives the code "ABCD".
        val code = if (adresse != null) lignes.drop(1).joinToString("") else lignes.joinToString("")
        return Contenu(adresse = adresse, code = code)
    }

}
