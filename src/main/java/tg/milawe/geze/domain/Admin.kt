package tg.milawe.geze.domain

object Admin {
    /** Longueur minimale du code de secours attendu. */
    const val LONGUEUR_MIN_SECOURS = 16

    /**
     * Vrai si l'une des deux preuves est valide : le sub présenté égale le sub attendu,
     * ou le code présenté égale le code de secours attendu (assez long).
     */
    fun estAdmin(
        subPresente: String?,
        subAttendu: String?,
        codePresente: String?,
        codeAttendu: String?,
    ): Boolean {
        // Null, empty and whitespace-only subs all become null, so two blank subs never count as a
        // match.
        val presente = subPresente?.trim()?.takeIf { it.isNotEmpty() }
        val attendu = subAttendu?.trim()?.takeIf { it.isNotEmpty() }
        // Preuve 1 — sub identique.
        if (attendu != null && presente != null && presente == attendu) return true
        // Preuve 2 — code de secours.
        val attenduCode = codeAttendu?.trim()?.takeIf { it.isNotEmpty() } ?: return false
        // An expected code shorter than 16 characters after trimming disables the second proof,
        // whatever is presented.
        if (attenduCode.length < LONGUEUR_MIN_SECOURS) return false
        val code = codePresente?.trim()?.takeIf { it.isNotEmpty() } ?: return false
        // Comparaison en temps constant, pour ne rien livrer par le temps de réponse.
        return egalEnTempsConstant(code.encodeToByteArray(), attenduCode.encodeToByteArray())
    }
}
