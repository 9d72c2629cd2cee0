package tg.milawe.geze.domain

/** Rédaction du SMS de rappel, ramené à l'alphabet GSM 7 bits. */
object Sms {
    /** Un SMS en GSM 7 bits tient sur 160 caractères. */
    const val SIMPLE = 160

    /** Tout ce qui existe dans l'alphabet de base GSM 7 bits. */
    private val GSM7 =
        (
            "@£\$¥èéùìòÇ\nØø\rÅåΔ_ΦΓΛΩΠΨΣΘΞÆæßÉ !\"#¤%&'()*+,-./0123456789:;<=>?" +
                "¡ABCDEFGHIJKLMNOPQRSTUVWXYZÄÖÑÜ§¿abcdefghijklmnopqrstuvwxyzäöñüàç"
        ).toSet()

    /** Les substitutions appliquées aux caractères hors GSM 7 bits. */
    private val REMPLACE: Map<Char, String> =
        mapOf(
            // espaces
            '\u202F' to " ", '\u00A0' to " ", // espace fine / insécable -> espace
            '\u2007' to " ", '\u2009' to " ",
            // tirets, guillemets, apostrophes
            '\u2212' to "-", // le moins typographique
            '«' to "\"", '»' to "\"", '“' to "\"", '”' to "\"",
            '‘' to "'", '’' to "'",
            '–' to "-", '—' to "-",
            '…' to "...",
            '•' to "-",
            // divers
            '°' to "",
            // lettres accentuées absentes de l'alphabet de base
            'ê' to "e", 'ë' to "e", 'Ê' to "E", 'Ë' to "E", 'È' to "E",
            'â' to "a", 'Â' to "A", 'á' to "a", 'À' to "A", 'Á' to "A",
            'î' to "i", 'ï' to "i", 'Î' to "I", 'Ï' to "I", 'Ì' to "I", 'í' to "i",
            'ô' to "o", 'Ô' to "O", 'Ò' to "O", 'ó' to "o",
            'û' to "u", 'Û' to "U", 'Ù' to "U", 'ú' to "u",
            'œ' to "oe", 'Œ' to "OE", 'ÿ' to "y", 'Ÿ' to "Y",
            // symboles
            '€' to "EUR",
            '→' to "->",
        )

    /** Vrai si le texte s'écrit tel quel en GSM 7 bits. */
    fun estGsm7(texte: String): Boolean = texte.all { it in GSM7 }

    /**
     * Version envoyable du texte : les caractères GSM 7 bits sont gardés,
     * ceux de [REMPLACE] sont substitués, les autres sont supprimés.
     */
    fun enGsm7(texte: String): String =
        buildString {
            for (c in texte) {
                when {
                    // A character in both GSM7 and REMPLACE is kept as it is, because GSM7 is
                    // checked first.
                    c in GSM7 -> append(c)
                    // A substitute may be longer than its source: '…' becomes "..." and '€'
                    // becomes "EUR", so the result can outgrow the input. '°' maps to "" and
                    // vanishes.
                    REMPLACE.containsKey(c) -> append(REMPLACE.getValue(c))
                    else -> {}
                }
            }
        }

    /**
     * Le SMS de rappel, ramené à [max] caractères. On essaie dans l'ordre :
     * tout, puis sans « Merci. », sans la date, sans le numéro ; ensuite on
     * raccourcit le nom de la boutique ; en dernier recours on coupe le montant.
     */
    fun court(
        nomBoutique: String,
        numeroTexte: String?,
        dateTexte: String,
        total: String,
        reste: String?,
        echeanceTexte: String?,
        max: Int = SIMPLE,
    ): String {
        val nom = enGsm7(nomBoutique).trim()
        // A number or date that is blank after conversion counts as absent, so "Ticket" or "du"
        // never appears alone.
        val numero = numeroTexte?.let(::enGsm7)?.trim()?.ifEmpty { null }
        val date = enGsm7(dateTexte).trim().ifEmpty { null }
        val montant =
            buildString {
                append("Total ").append(enGsm7(total))
                if (reste != null) {
                    append(", reste ").append(enGsm7(reste))
                    val echeance = echeanceTexte?.let(::enGsm7)?.trim()?.ifEmpty { null }
                    if (echeance != null) append(" avant le ").append(echeance)
                }
                append('.')
            }

        fun assembler(
            nomAffiche: String,
            avecNumero: Boolean,
            avecDate: Boolean,
            avecMerci: Boolean,
        ): String {
            // With both dropped, id is empty and is left out of the header, so no stray " - "
            // separator appears.
            val id = listOfNotNull(numero.takeIf { avecNumero }?.let { "Ticket $it" }, date.takeIf { avecDate }?.let { "du $it" }).joinToString(" ")
            val tete = listOfNotNull(nomAffiche.takeIf { it.isNotEmpty() }, id.takeIf { it.isNotEmpty() }).joinToString(" - ")
            val texte = listOfNotNull(tete.takeIf { it.isNotEmpty() }, montant).joinToString(" - ")
            return if (avecMerci) "$texte Merci." else texte
        }

        // Dans l'ordre : le « Merci. », puis la date, puis le numéro s'en vont.
        val essais =
            listOf(
                assembler(nom, avecNumero = true, avecDate = true, avecMerci = true),
                assembler(nom, avecNumero = true, avecDate = true, avecMerci = false),
                assembler(nom, avecNumero = true, avecDate = false, avecMerci = false),
                assembler(nom, avecNumero = false, avecDate = false, avecMerci = false),
            )
        // Every substitute is a GSM basic character, so length here equals septet count. The first
        // attempt that fits wins.
        for (essai in essais) {
            if (essai.length <= max) return essai
        }
        // Ensuite le nom de la boutique raccourcit, jusqu'à disparaître.
        for (longueur in nom.length downTo 0) {
            // Trimming after take can shorten the name further. At length 0 the header is empty
            // and only the amount remains.
            val essai = assembler(nom.take(longueur).trim(), false, false, false)
            if (essai.length <= max) return essai
        }
        // Reached only when the amount alone exceeds max. The cut can drop the final '.'.
        return montant.take(max)
    }
}
