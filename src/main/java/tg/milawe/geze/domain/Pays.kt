package tg.milawe.geze.domain

/**
 * Unknown or null keys fall back to Togo through depuis, whose match is on the enum name,
 * case-sensitive, after trimming.
 */
enum class Pays(
    val libelle: String,
    /** Indicatif international, sans le `+`. */
    val indicatif: String,
    /** Nombre de chiffres d'un numéro national sans son indicatif. */
    val chiffres: Int,
    /**
     * Le `0` initial se retire-t-il quand on compose le numéro avec
     * l'indicatif ? (Togo, Ghana : oui — Côte d'Ivoire, Bénin : non.)
     */
    val zeroSeRetire: Boolean,
) {
    TOGO("Togo", "228", chiffres = 8, zeroSeRetire = true),
    COTE_DIVOIRE("Côte d'Ivoire", "225", chiffres = 10, zeroSeRetire = false),
    BENIN("Bénin", "229", chiffres = 10, zeroSeRetire = false),
    GHANA("Ghana", "233", chiffres = 9, zeroSeRetire = true),
    ;

    companion object {
        val DEFAUT = TOGO

        /** Le pays enregistré, ou le défaut s'il est inconnu. */
        fun depuis(cle: String?): Pays =
            entries.firstOrNull { it.name == cle?.trim() } ?: DEFAUT
    }
}
