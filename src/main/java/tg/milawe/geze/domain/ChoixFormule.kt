package tg.milawe.geze.domain

/** La formule retenue pour un module, son prix, et un éventuel message d'avertissement. */
data class ChoixFormule(val module: Module, val formule: Formule, val prix: Long, val raison: String?)
