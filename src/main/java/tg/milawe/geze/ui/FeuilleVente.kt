package tg.milawe.geze.ui

import tg.milawe.geze.domain.Article
import tg.milawe.geze.domain.Articles
import tg.milawe.geze.domain.Devise
import tg.milawe.geze.domain.LigneVente
import tg.milawe.geze.domain.Normalisation
import tg.milawe.geze.domain.Rayon
import tg.milawe.geze.domain.Rayons
import tg.milawe.geze.domain.Reglages
import tg.milawe.geze.domain.maintenant

/**
 * État d'affichage de la feuille de vente : catalogue filtré par la recherche, suggestions quand la
 * recherche est vide (celles du client choisi, s'il y en a un), et nombre de suggestions restant
 * au-delà du plafond d'affichage.
 */
internal fun feuilleVente(
    reglages: Reglages?,
    articles: List<Article>,
    lignes: List<LigneVente>,
    vente: DraftVente,
    cadre: Triple<List<ClientVente>, List<Rayon>, String?>,
): FeuilleVenteEtat {
    val (clients, rayons, clientChoisi) = cadre
    val maintenant = maintenant()
    // The normalised form decides emptiness and matches line designations, while the Articles
    // lookups receive the raw search text.
    val recherche = Normalisation.normaliser(vente.recherche)
    // A chosen client steers suggestions only while the search is empty.
    val clientEnVue = clientChoisi?.takeIf { recherche.isEmpty() }
    val plafond = if (clientEnVue != null) 60 else 12
    val suggestions = if (recherche.isEmpty()) {
        // Suggestions are fetched uncapped so tuilesEnPlus can count what the cap hides. For
        // example, 20 suggestions with a cap of 12 leave 8.
        Articles.suggestions(articles, lignes, "", maintenant, Int.MAX_VALUE, clientEnVue)
    } else {
        emptyList()
    }
    return FeuilleVenteEtat(
        devise = reglages?.devise ?: Devise.XOF,
        suggestions = Articles.suggestions(articles, lignes, vente.recherche, maintenant),
        tuiles = suggestions.take(plafond),
        clients = clients,
        rayons = Rayons.liste(rayons),
        correspondanceExacte = recherche.isNotEmpty() &&
            (Articles.existant(articles, vente.recherche) != null ||
                Articles.parReference(articles, vente.recherche) != null ||
                // Désignation d'une ligne non supprimée égale à la recherche, casse et accents ignorés.
                lignes.any { it.supprimeLe == null && Normalisation.normaliser(it.designation) == recherche }),
        clientChoisi = clientChoisi,
        tuilesEnPlus = (suggestions.size - plafond).coerceAtLeast(0),
    )
}
