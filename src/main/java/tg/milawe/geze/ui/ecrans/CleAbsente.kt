package tg.milawe.geze.ui.ecrans

/** Type de contenu par défaut : aucun, quel que soit l’élément. */
val CleAbsente: (Any?) -> Any? = { null }
