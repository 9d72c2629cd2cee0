package tg.milawe.geze.domain

/**
 * L’effacement des données de l’activité : les préférences suivent le sort
 * des données, sauf celles-là.
 */
object Effacement {
    val PREFS_QUI_SURVIVENT = setOf("licence")

    /**
     * Every preference except "licence" is wiped along with the data.
     */
    fun doitTomber(nom: String): Boolean = nom !in PREFS_QUI_SURVIVENT

    /** Le nom du magasin mou derrière un fichier `.xml` de préférences. */
    fun nomDuFichier(fichier: String): String = fichier.removeSuffix(".xml")
}
