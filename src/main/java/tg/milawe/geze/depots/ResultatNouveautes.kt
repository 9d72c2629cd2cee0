package tg.milawe.geze.depots

import tg.milawe.geze.domain.AnnonceMaj
import tg.milawe.geze.domain.BanniereServeur
import tg.milawe.geze.domain.Nouveaute

/** Contenu du feed quand le serveur a répondu : une annonce éventuelle, les bannières et les messages. */
sealed class ResultatNouveautes {
    /** @param annonce l'annonce de mise à jour, absente s'il n'y en a pas. */
    data class Su(
        val annonce: AnnonceMaj?,
        val bannieres: List<BanniereServeur>,
        /** Les messages destinés au poste ; vide par défaut. */
        val messages: List<Nouveaute> = emptyList(),
    ) : ResultatNouveautes()

    /** Fil muet, décrit par [detail]. */
    data class Muet(val detail: String) : ResultatNouveautes()
}
