package tg.milawe.geze.ui.ecrans

import tg.milawe.geze.domain.Passage

/** Type de contenu par défaut des passages (null = type unique). */
private val EcranDedansItemDefault: (Passage) -> Any? = { null }
