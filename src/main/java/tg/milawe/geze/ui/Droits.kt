package tg.milawe.geze.ui

import tg.milawe.geze.domain.Droit
import tg.milawe.geze.domain.Equipe
import tg.milawe.geze.domain.Operateur

/** Droits effectifs de la session (voir [Equipe.droitsDe]). */
internal suspend fun droits(
    roleOrigine: String,
    tousLesRoles: List<Operateur>,
    roleSurcharge: String?,
): Set<Droit> = Equipe.droitsDe(roleOrigine, tousLesRoles, roleSurcharge)
