package tg.milawe.geze.domain

/**
 * À quelle fréquence une sauvegarde est faite, avec son libellé.
 */
enum class RythmeSauvegarde(val libelle: String) {
    QUOTIDIEN("Chaque jour"),
    HEBDOMADAIRE("Chaque semaine"),
    MENSUEL("Chaque mois"),
    JAMAIS("Jamais"),
    /**
     * This semicolon is required because a companion object follows the entries.
     */
    ;

    companion object {
        /**
         * Backups are daily unless another rhythm is chosen.
         */
        val DEFAUT = QUOTIDIEN
    }
}
