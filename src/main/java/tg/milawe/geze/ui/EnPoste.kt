package tg.milawe.geze.ui

import tg.milawe.geze.domain.Operateur

/** L'opérateur en poste, résolu depuis le catalogue chargé ; null s'il est inconnu. */
internal suspend fun enPoste(
    roleSurcharge: String?,
    tousLesRoles: List<Operateur>,
): Operateur? = tousLesRoles.firstOrNull { it.id == roleSurcharge }
