package tg.milawe.geze.domain

/**
 * Le bon de transfert sous forme de **code QR** : texte brut, sans enveloppe, que le
 * destinataire scanne pour réceptionner la quantité.
 *
 * Le prix de vente, s'il est connu, fait partie du contenu.
 */
object QrTransfert {

    /** Contenu d'un bon de transfert, tel qu'il sort du code scanné. */
    data class Contenu(
        /** Identifiant du bon. */
        val idTransfert: String,
        val quandMillis: Long,
        /** Numéro du poste source. */
        val numeroPosteA: String,
        /** Lettre du poste source, `null` si elle est absente. */
        val lettrePosteA: String?,
        val nomArticle: String,
        val quantite: Int,
        /** Prix de vente, `null` s'il est absent. */
        val prixVente: Long?,
    ) {
        /** Comment la source se dit : la lettre quand elle existe, le numéro sinon. */
        val sourceLisible: String get() = lettrePosteA?.let { "poste $it" } ?: numeroPosteA
    }

    private const val EN_TETE = "GEZE-TRANSFERT 1"
    /**
     * One header line followed by seven fields.
     */
    private const val LIGNES = 8

    /**
     * Une valeur par ligne, après l'en-tête. Le nom est aplati de ses retours à la
     * ligne : une ligne en trop décalerait tout ce qui suit.
     */
    fun ecrire(c: Contenu): String = listOf(
        EN_TETE,
        c.idTransfert.trim(),
        c.quandMillis.toString(),
        c.numeroPosteA.trim(),
        c.lettrePosteA?.trim().orEmpty(),
        c.nomArticle.replace('\n', ' ').replace('\r', ' ').trim(),
        c.quantite.toString(),
        c.prixVente?.toString().orEmpty(),
    ).joinToString("\n")

    /**
     * Le contenu d'un code scanné, ou `null` si ce n'est pas un bon. Tolérant aux champs
     * optionnels vides — mais la quantité doit être entière et positive.
     */
    fun lire(texte: String): Contenu? {
        // Trimming removes a trailing '\r', so text with CRLF line endings is read the same way.
        val lignes = texte.split('\n').map { it.trim() }
        // Only too few lines are rejected; extra lines are ignored.
        if (lignes.size < LIGNES) return null
        if (lignes[0] != EN_TETE) return null

        // A missing required field rejects the whole voucher.
        val id = lignes[1].ifEmpty { return null }
        val quand = lignes[2].toLongOrNull() ?: return null
        val numeroA = lignes[3].ifEmpty { return null }
        val nom = lignes[5].ifEmpty { return null }
        // A zero, negative or non-numeric quantity, or one beyond Int, rejects the voucher.
        val quantite = lignes[6].toIntOrNull()?.takeIf { it > 0 } ?: return null
        // A negative or unreadable price only becomes null. An empty letter is read back as null.
        return Contenu(
            idTransfert = id,
            quandMillis = quand,
            numeroPosteA = numeroA,
            lettrePosteA = lignes[4].ifEmpty { null },
            nomArticle = nom,
            quantite = quantite,
            prixVente = lignes[7].toLongOrNull()?.takeIf { it >= 0 },
        )
    }
}
