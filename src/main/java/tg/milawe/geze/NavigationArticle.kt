package tg.milawe.geze

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import tg.milawe.geze.domain.Devise
import tg.milawe.geze.domain.Droit
import tg.milawe.geze.domain.Equipe
import tg.milawe.geze.domain.Onglet
import tg.milawe.geze.domain.Stock
import tg.milawe.geze.domain.VueStock
import tg.milawe.geze.ui.GezeViewModel
import tg.milawe.geze.ui.ecrans.EcranArticles
import tg.milawe.geze.ui.ecrans.EcranStock
import tg.milawe.geze.ui.ecrans.PageArticle
import tg.milawe.geze.ui.theme.GezeTheme

/**
 * Les trois pages articles de l'application — fiche article, catalogue, stock — câblées au
 * [GezeViewModel].
 */

/**
 * L'écran de la fiche d'un article. Si l'article n'est pas (ou plus) dans le catalogue entier, un
 * fond vide s'affiche et la page se referme dès que le catalogue est chargé.
 */
@Composable
fun PageArticleNav(
    vm: GezeViewModel,
    articleId: String?,
    /** Passe la main au scanneur de codes ; le texte lu revient par le rappel donné. */
    scannerCode: ((String) -> Unit) -> Unit,
    surMessage: (String) -> Unit,
    surRetour: () -> Unit,
    /** Prévenu quand la fiche a (ou n'a plus) des changements en cours. */
    surModifie: (Boolean) -> Unit = {},
    /** Demande de quitter transmise à la page. */
    demandeQuitter: Boolean = false,
    /** Appelé une fois la demande de quitter traitée. */
    surDemandeTraitee: () -> Unit = {},
) {
    // Each collected flow recomposes the page when it changes. The article is looked up in the
    // whole catalogue, so any search or filter held elsewhere cannot hide it.
    val catalogue by vm.catalogueEntier.collectAsState()
    val rayons by vm.listeRayons.collectAsState()
    val ajustements by vm.ajustementsStock.collectAsState()
    val droits by vm.droits.collectAsState()
    val reglages by vm.reglages.collectAsState()

    // L'article est cherché dans le catalogue entier. S'il manque alors que le catalogue est chargé
    // (ou sans id), on revient en arrière ; tant que le catalogue est vide, on attend.
    val article = catalogue.find { it.articleId == articleId }
    if (article == null) {
        // The effect restarts only when the catalogue switches between empty and filled or the id
        // changes, not on every catalogue update. This branch also leaves composition once the
        // article is found. So when an article vanishes from an already loaded catalogue, the
        // branch re-enters and the effect runs again.
        LaunchedEffect(catalogue.isEmpty(), articleId) {
            // Catalogue encore vide avec un id : il n'est pas encore arrivé.
            if (catalogue.isEmpty() && articleId != null) return@LaunchedEffect
            // Reached when there is no id, even if the catalogue is still empty, or when the
            // catalogue is filled but holds no article with this id.
            surRetour()
        }
        // Fond vide le temps de l'attente.
        Box(Modifier.fillMaxSize().background(GezeTheme.couleurs.fond))
        // The early return means PageArticle is only ever built with a non-null article.
        return
    }

    // L'id de la fiche trouvée, non nul, pour les lambdas.
    val ficheId = article.articleId
    // Until the settings are available (null), amounts are shown in XOF.
    val devise = reglages?.devise ?: Devise.XOF

    // The history is recomputed from the full adjustment list on every recomposition of this page.
    PageArticle(
        article = article,
        devise = devise,
        rayons = rayons,
        historique = Stock.historique(ficheId, ajustements),
        surRetour = surRetour,
        surEnregistrer = { nom, achat, prix, alerte, nomRayon, ref ->
            vm.modifierArticle(ficheId, nom, prix, achat, alerte, nomRayon, ref)
        },
        surEnregistree = {
            surMessage("Article enregistré")
            surRetour()
        },
        enConflit = { ref -> vm.referenceEnConflit(ref, ficheId) },
        scannerCode = scannerCode,
        surCorrigerStock = { niveleur, motif -> vm.corrigerStock(ficheId, niveleur, motif) },
        // Transfert proposé seulement si un préfixe de poste est défini.
        surPréparerPour = if (vm.prefixePoste == null) null else { quantite -> vm.preparerTransfert(ficheId, quantite) },
        surSupprimer = {
            vm.supprimerArticle(ficheId)
            surMessage("Article supprimé du catalogue")
            surRetour()
        },
        peutGérer = Droit.GERER_ARTICLE in droits,
        peutSupprimer = Equipe.peutSupprimerDuCatalogue(droits),
        voirStock = Droit.VOIR_STOCK in droits,
        voirAnalyse = Droit.VOIR_ANALYSE in droits,
        peutCorrigerStock = Equipe.peutCorrigerLeStock(droits),
        surModifie = surModifie,
        demandeQuitter = demandeQuitter,
        surDemandeTraitee = surDemandeTraitee,
    )
}

/**
 * L'écran des articles (le catalogue), câblé au [GezeViewModel]. L'état de la liste et les rayons
 * repliés sont tenus par l'appelant.
 */
@Composable
fun EcranArticlesNav(
    vm: GezeViewModel,
    scannerCode: ((String) -> Unit) -> Unit,
    surMessage: (String) -> Unit,
    enGrille: Boolean,
    surVue: (Boolean) -> Unit,
    /** L'état de la liste, tenu par l'appelant. */
    etatListe: LazyListState,
    /** Les rayons repliés, tenus par l'appelant. */
    rayonsReplies: Set<String>,
    surRayonsReplies: (Set<String>) -> Unit,
    surOuvrirArticle: (String) -> Unit,
    /** Le raccourci vers le stock. */
    surVoirStock: () -> Unit,
    surRetour: () -> Unit,
) {
    // Both the catalogue and the whole catalogue are collected. The first is passed as the article
    // list, the second as tousLesArticles.
    val catalogue by vm.catalogue.collectAsState()
    val catalogueEntier by vm.catalogueEntier.collectAsState()
    val reglages by vm.reglages.collectAsState()
    val recherche by vm.rechercheArticles.collectAsState()
    val tri by vm.triArticles.collectAsState()
    val rayons by vm.listeRayons.collectAsState()
    val rayonChoisi by vm.rayonChoisi.collectAsState()
    val alertes by vm.alertesStock.collectAsState()
    val droits by vm.droits.collectAsState()
    val lignesNeuves by vm.lignesNeuves.collectAsState()

    // Same fallback as the article page: XOF while the settings are null.
    val devise = reglages?.devise ?: Devise.XOF
    EcranArticles(
        articles = catalogue,
        tousLesArticles = catalogueEntier,
        devise = devise,
        recherche = recherche,
        tri = tri,
        rayons = rayons,
        rayonChoisi = rayonChoisi,
        onRechercheChange = vm::majRechercheArticles,
        onTriChange = vm::majTriArticles,
        onRayonChoisiChange = vm::majRayonChoisi,
        alertes = alertes,
        surOuvrirArticle = surOuvrirArticle,
        surVoirStock = surVoirStock,
        surSupprimer = { ids ->
            vm.supprimerArticles(ids)
            surMessage(if (ids.size <= 1) "Article supprimé du catalogue" else "${ids.size} articles supprimés du catalogue")
        },
        surCreer = { nom, achat, prix, alerte, refac, rayon, ref -> vm.creerArticle(nom, prix, achat, refac, alerte, rayon, ref) },
        scannerCode = scannerCode,
        enConflit = vm::referenceEnConflit,
        onCreerRayon = vm::creerRayon,
        onRenommerRayon = vm::renommerRayon,
        onSupprimerRayon = vm::supprimerRayon,
        peutGérer = Droit.GERER_ARTICLE in droits,
        peutSupprimer = Equipe.peutSupprimerDuCatalogue(droits),
        voirStock = Droit.VOIR_STOCK in droits,
        voirAnalyse = Droit.VOIR_ANALYSE in droits,
        surRetour = surRetour,
        enGrille = enGrille,
        onVue = surVue,
        lignesNeuves = lignesNeuves,
        etatListe = etatListe,
        rayonsReplies = rayonsReplies,
        surReplisChange = surRayonsReplies,
    )
}

/**
 * L'écran du stock, câblé au [GezeViewModel].
 */
@Composable
fun EcranStockNav(
    vm: GezeViewModel,
    scannerCode: ((String) -> Unit) -> Unit,
    surMessage: (String) -> Unit,
    enGrille: Boolean,
    surVue: (Boolean) -> Unit,
    vue: VueStock,
    surVueStock: (VueStock) -> Unit,
    recherche: String,
    surRecherche: (String) -> Unit,
    etatListe: LazyListState,
    /** Les onglets de la barre ; passés à l'écran seulement s'ils comprennent le stock. */
    onglets: List<Onglet>,
    surOnglet: (Onglet) -> Unit,
    surNouvelle: () -> Unit,
    surArticle: (String) -> Unit,
    surReappro: () -> Unit,
    surRetour: () -> Unit,
) {
    // The stock screen works on the whole catalogue. Its search text and view are held by the
    // caller, not by the view model's article search.
    val catalogueEntier by vm.catalogueEntier.collectAsState()
    val rayons by vm.listeRayons.collectAsState()
    val droits by vm.droits.collectAsState()
    val ajustements by vm.ajustementsStock.collectAsState()
    // Only the active debts count toward the transfer badge.
    val dettes by vm.dettesEtat.collectAsState()
    val lignesNeuves by vm.lignesNeuves.collectAsState()

    // The remember keys are the collected values, so vm.conseilComptage() runs again only when one
    // of them changes. A state that vm.conseilComptage() reads without being one of these keys
    // does not trigger a recompute.
    EcranStock(
        articles = catalogueEntier,
        rayons = rayons,
        voirStock = Droit.VOIR_STOCK in droits,
        surArticle = surArticle,
        // Réapprovisionner seulement avec le droit ; sinon `null`.
        surReapprovisionner = if (Equipe.peutReapprovisionner(droits)) surReappro else null,
        // Recevoir un transfert : scanner le code, puis afficher le message rendu par le modèle.
        // Seulement si un préfixe de poste est défini.
        surRecevoirTransfert = if (vm.prefixePoste == null) null else ({ scannerCode { texte -> surMessage(vm.recevoirTransfert(texte)) } }),
        surRetour = surRetour,
        onglets = if (Onglet.STOCK in onglets) onglets else null,
        surOnglet = surOnglet,
        nbDettes = dettes.actives.size,
        // Conseil de comptage, recalculé quand le catalogue, les ajustements ou les droits changent.
        conseilComptage = remember(catalogueEntier, ajustements, droits) { vm.conseilComptage() },
        vue = vue,
        surVueStock = surVueStock,
        recherche = recherche,
        surRecherche = surRecherche,
        etatListe = etatListe,
        surNouvelle = surNouvelle,
        enGrille = enGrille,
        surVue = surVue,
        lignesNeuves = lignesNeuves,
    )
}
