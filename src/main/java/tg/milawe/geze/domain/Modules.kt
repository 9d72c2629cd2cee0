package tg.milawe.geze.domain

/**
 * La table des modules portée à un masque de bits (un bit par ordinal),
 * pour le stockage.
 */
object Modules {
    val TOUS: Set<Module> = Module.entries.toSet()

    /**
     * For example, {BOUTIQUE, PERSONNEL} gives 1 or 4 = 5.
     */
    fun masque(modules: Set<Module>): Int =
        modules.fold(0) { m, module -> m or (1 shl module.ordinal) }

    /**
     * Bits with no matching module are ignored.
     */
    fun depuisMasque(masque: Int): Set<Module> =
        Module.entries.filter { masque and (1 shl it.ordinal) != 0 }.toSet()

    /**
     * Relu du stockage, un réglage peut manquer : sans masque, tous les
     * modules sont actifs. Un masque écrit avant l'existence du module
     * Personnel ne le mentionne pas ; il lui est alors ajouté
     * ([ecritAvantLePersonnel]).
     */
    fun relusDuStockage(masque: Int?, ecritAvantLePersonnel: Boolean): Set<Module> = when (masque) {
        // Only a missing mask means all modules; a stored 0 means none.
        null -> TOUS
        else -> if (ecritAvantLePersonnel) depuisMasque(masque) + Module.PERSONNEL
        else depuisMasque(masque)
    }
}
