package tg.milawe.geze.ui.ecrans

import tg.milawe.geze.ui.LigneDette

/** Type de contenu par défaut des dettes (null = type unique). */
private val ListeDeDettesItemDefault: (LigneDette) -> Any? = { null }
