package tg.milawe.geze.ui

import tg.milawe.geze.domain.Operation

/** Un groupe par jour : le libellé du jour et ses opérations. */
data class GroupeJour(val libelle: String, val operations: List<Operation>)
