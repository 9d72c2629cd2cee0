package tg.milawe.geze.ui

import tg.milawe.geze.domain.Droit
import tg.milawe.geze.domain.Operateur

/** Regroupe la session et choisit le nom affiché : celui de l'opérateur s'il existe. */
internal suspend fun GezeViewModel.contexteVentesLibelle(noms: Map<String, String>,
                                    libelle: String,
                                    droits: Set<Droit>,
                                    operateur: Operateur?
): Pair<Triple<Map<String, String>, String, Set<Droit>>, String> =
    Triple(noms, libelle, droits) to (operateur?.nom ?: libelle)
