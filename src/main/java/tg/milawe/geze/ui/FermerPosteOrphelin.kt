package tg.milawe.geze.ui

import tg.milawe.geze.domain.Equipe
import tg.milawe.geze.domain.Operateur

/**
 * Faut-il fermer le poste orphelin ? C'est la décision de
 * [Equipe.doitFermerLePosteOrphelin], exposée ici à l'UI.
 */
suspend fun fermerPosteOrphelin(moi: String, presentes: List<Operateur>): Boolean =
    Equipe.doitFermerLePosteOrphelin(moi, presentes)
