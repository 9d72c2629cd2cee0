package tg.milawe.geze.ui.composants

/**
 * Plain class: options with equal fields still compare unequal.
 */
class OptionDeroulante<T>(
    val valeur: T,
    val libelle: String,
    val sous: String? = null,
    /** Entête de groupe affiché au-dessus de l'option, absent par défaut. */
    val titreAvant: String? = null,
)
