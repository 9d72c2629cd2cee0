package tg.milawe.geze.ui

import tg.milawe.geze.domain.Activite
import tg.milawe.geze.domain.Article
import tg.milawe.geze.domain.BilanArticles
import tg.milawe.geze.domain.LigneVente
import tg.milawe.geze.domain.Vente
import tg.milawe.geze.domain.VentesParArticle

// Bilan des articles vendus, pour une boutique seulement. Si la plage de dates
// absolue est posée c'est elle qui sert de fenêtre, sinon la période glissante
// affichée ; les ventes et lignes supprimées sont ignorées.
internal fun bilanArticlesAnalyse(
    toutesLesVentes: List<Vente>,
    toutesLesLignes: List<LigneVente>,
    articles: List<Article>,
    activite: Activite,
    analyse: GezeViewModel.VueAnalyse,
): BilanArticles? {
    // Any other activity gets null rather than an empty summary.
    if (activite != Activite.BOUTIQUE) return null

    val periode = analyse.periode
    val plage = analyse.plage
    val deLaPeriode: (Vente) -> Boolean =
        if (plage != null) { { v -> plage.contient(v.creeLe.versDateLocale()) } }
        else { { v -> periode.contient(v.creeLe.versDateLocale()) } }
    val ventesDuPeriode =
        toutesLesVentes.filter { v ->
            v.supprimeLe == null &&
                deLaPeriode(v)
        }
    // Lines are filtered only on their own deletion mark, not on their sale's, nor on the window.
    val lignesOk = toutesLesLignes.filter { it.supprimeLe == null }
    // A sale with no remaining lines has no entry in this map.
    val lignesParVente = lignesOk.groupBy { it.venteId }
    return VentesParArticle.sur(ventesDuPeriode, lignesParVente, articles)
}
