package tg.milawe.geze.domain

/**
 * Ce qui a déjà été acquis : activités réglées à vie, forfait cloud et formules,
 * avec leurs dates de fin.
 */
data class Acquis(
    val activites: Map<Module, ActivitePayee> = emptyMap(),
    val forfait: Forfait? = null,
    val finCloud: Long? = null,
    /** Téléphones ajoutés au-delà du palier de base ; ne comptent qu'avec le forfait PRO. */
    val telephonesEnPlus: Int = 0,
    val revision: Int = 0,
    val formules: Map<Module, Formule> = emptyMap(),
    /** Échéance (millis) des formules en cours. */
    val finFormule: Long? = null,
    /** Millis du début des formules. */
    val debutFormule: Long? = null,
    /** Montant restant dû. */
    val resteDu: Long = 0L
) {

    /** Vrai s'il y a des formules et que leur échéance n'est pas encore passée. */
    fun formuleEnCours(maintenant: Long): Boolean =
        formules.isNotEmpty() && (finFormule ?: 0L) > maintenant

    /** Modules déjà réglés à VIE, dérivés de [activites]. */
    val aVie: Set<Module> get() = activites.keys

    /** Vrai si un forfait cloud est posé et que son échéance n'est pas encore passée. */
    fun cloudEnCours(maintenant: Long): Boolean =
        forfait != null && (finCloud ?: 0L) > maintenant

    /** Téléphones assignables aujourd'hui ; 0 sans forfait en cours. */
    fun telephones(maintenant: Long): Int = when {
        // forfait is a val, so once this branch rules out null the else branch can use it
        // directly.
        forfait == null -> 0
        // An expired or undated forfait also gives 0, even if telephonesEnPlus is set. A null
        // finCloud counts as already past.
        !cloudEnCours(maintenant) -> 0
        // Palier de base, plus les ajouts qui n'existent qu'en PRO.
        else -> forfait.telephones + if (forfait == Forfait.PRO) telephonesEnPlus else 0
    }
}
