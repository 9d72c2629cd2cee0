package tg.milawe.geze.ui

import tg.milawe.geze.domain.Passage
import tg.milawe.geze.domain.Tarifs
import tg.milawe.geze.domain.TypeEngin
import tg.milawe.geze.domain.Ventes
import tg.milawe.geze.domain.maintenant

/** Associe à l'identifiant d'opération de chaque passage le résumé de ce passage. */
internal suspend fun resumesParOperation(
    passages: List<Passage>,
    engins: List<TypeEngin>,
): Map<String, ResumePassage> {
    // A passage whose engine type is not found falls back to the generic name and car icon.
    val enginsParId = engins.associateBy { it.id }
    // Sans sortie, la durée court jusqu'à maintenant.
    val nowMillis = maintenant()
    // Seuls les passages liés à une opération et non supprimés.
    return passages.filter { it.operationId != null && it.supprimeLe == null }.associate { passage ->
        val engin = enginsParId[passage.typeEnginId]
        // The !! holds because the filter kept only passages with an operation id. If two passages
        // share one, the later overwrites the earlier.
        passage.operationId!! to ResumePassage(
            passageId = passage.id, engin = engin?.nom ?: "Engin",
            icone = engin?.icone ?: "voiture", plaque = passage.plaque,
            plaqueRemorque = passage.plaqueRemorque, couleur = passage.couleur,
            numeroTexte = Ventes.numeroTexte(passage.numero, passage.prefixe),
            entreeMillis = passage.entreeMillis, sortieMillis = passage.sortieMillis,
            duree = Tarifs.duree(
                passage.entreeMillis, passage.sortieMillis ?: nowMillis
            ).texte(), montant = passage.montant, sansPayer = passage.sansPayer,
        )
    }
}
