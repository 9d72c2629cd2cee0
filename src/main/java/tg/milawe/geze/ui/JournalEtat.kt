package tg.milawe.geze.ui

import tg.milawe.geze.domain.ActionJournal
import tg.milawe.geze.domain.Devise
import tg.milawe.geze.domain.Operateur

/** Le contenu de la page Journal : le fil des actions, l'équipe (pour les
 *  noms), la devise et l'état du parking. */
data class JournalEtat(
    val lignes: List<ActionJournal> = emptyList(),
    val equipe: List<Operateur> = emptyList(),
    val devise: Devise = Devise.XOF,
    val parking: Boolean = false
)
