/*
 * Builds French labels for licence requests and durations, and compares two EtatLicence states to
 * classify a change. A state carries a right when it is unlimited or when its expiry is positive;
 * nouvelle applies that test to both states, and estPlusGrand decides whether a kept right grew.
 */
package tg.milawe.geze.domain

object CompteLicence {

    const val ESSAI_NOMBRE = 7

    val ESSAI_UNITE = UniteLicence.JOUR

    fun demandeEnvoyable(modules: Set<Module>): Boolean =
        modules.isNotEmpty()

    fun libelleDemande(
        modules: Set<Module>,
        unite: UniteLicence,
        nombre: Int,
    ): String {
        // Walks Module.entries rather than the set, so names follow enum order whatever order the
        // caller's set has.
        val noms = Module.entries
            .filter { it in modules }
            .joinToString(" · ") { it.nom }
        val duree = libelleDuree(unite, nombre)
        // An empty set gives only the duration, e.g. MOIS with 3 yields "3 mois".
        return if (noms.isBlank()) duree else "$noms · $duree"
    }

    fun libelleDuree(unite: UniteLicence, nombre: Int): String = when (unite) {
        UniteLicence.ILLIMITEE -> "à vie"
        // Zero or negative counts fall into the singular branch, e.g. nombre 0 with AN gives "un
        // an".
        UniteLicence.AN -> if (nombre <= 1) "un an" else "$nombre ans"
        UniteLicence.MOIS -> if (nombre <= 1) "un mois" else "$nombre mois"
        UniteLicence.SEMAINE ->
            if (nombre <= 1) "une semaine" else "$nombre semaines"
        UniteLicence.JOUR -> if (nombre <= 1) "un jour" else "$nombre jours"
    }

    fun nouvelle(avant: EtatLicence, apres: EtatLicence): NouvelleLicence? {
        val avantLicence = porteUnDroit(avant)
        val apresLicence = porteUnDroit(apres)
        // A gained or lost right is checked before extension, e.g. expiry 0 then 5000 is Arrivee,
        // and no right on either side gives null.
        return when {
            !avantLicence && apresLicence -> NouvelleLicence.Arrivee
            avantLicence && !apresLicence -> NouvelleLicence.Retiree
            avantLicence && apresLicence && estPlusGrand(avant, apres) ->
                NouvelleLicence.Prolongee
            else -> null
        }
    }

    private fun porteUnDroit(e: EtatLicence): Boolean =
        e.illimitee || (e.expireLe != null && e.expireLe > 0)

    private fun estPlusGrand(avant: EtatLicence, apres: EtatLicence): Boolean {
        if (apres.illimitee && !avant.illimitee) return true
        // Once avant is unlimited nothing counts as larger, even with added modules.
        if (avant.illimitee) return false
        val plusLoin = (apres.expireLe ?: 0L) > (avant.expireLe ?: 0L)
        // True when apres holds a module that avant lacks, even if the expiry is unchanged; losing
        // modules alone never counts.
        val plusDeModules = avant.modules.containsAll(apres.modules) == false
        return plusLoin || plusDeModules
    }
}
