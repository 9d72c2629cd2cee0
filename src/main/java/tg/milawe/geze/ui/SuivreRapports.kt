package tg.milawe.geze.ui

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.datetime.TimeZone

import tg.milawe.geze.depots.Graphe
import tg.milawe.geze.domain.Activite
import tg.milawe.geze.domain.Devise
import tg.milawe.geze.domain.Parkings
import tg.milawe.geze.domain.PlageDates
import tg.milawe.geze.domain.Rapports
import tg.milawe.geze.domain.Separation
import tg.milawe.geze.domain.TableauRapport
import tg.milawe.geze.domain.TypeRapport
import tg.milawe.geze.domain.aujourdHui
import tg.milawe.geze.domain.maintenant
import tg.milawe.geze.domain.moinsJours

/**
 * Le flux de l'écran des rapports : les sources du carnet lues dans [graph], vues dans
 * l'activité courante, restreintes à la période (ou à la plage libre) et aux comptes
 * choisis, puis mises en tableau selon le type de rapport.
 */
internal fun suivreRapports(
    graph: Graphe,
    activite: StateFlow<Activite>,
    type: StateFlow<TypeRapport>,
    comptesChoisis: StateFlow<Set<String>>,
    periode: StateFlow<Periode>,
    plage: StateFlow<PlageDates?>,
    croisement: StateFlow<Rapports.Croisement>,
): Flow<RapportsEtat> {
    val operations = combine(
        graph.operations.observerToutes(), graph.comptes.observerTous(), graph.dettes.observerToutes(),
        ::Triple,
    )
    val ventes = combine(
        graph.ventes.observerToutes(), graph.ventes.observerLignes(), graph.articles.observerTous(),
        ::Triple,
    )
    val personnes = combine(
        graph.personnes.observerToutes(), graph.categories.observerToutes(), graph.catalogue.observerRayons(),
        ::Triple,
    )
    val vendeurs = combine(graph.operateurs.observerTous(), graph.operateurs.observerArchives()) { actifs, archives ->
        (actifs + archives).associate { it.id to it.nom }
    }
    val passages = combine(graph.parking.observerPassages(), graph.parking.observerTypes(), ::Pair)
    val sources = combine(operations, ventes, personnes, vendeurs, passages) { o, v, p, noms, ps ->
        buildSourcesRapport(o, v, p, noms, ps)
    }
    val choix = combine(type, comptesChoisis, periode, plage, croisement) { t, cs, per, pl, x ->
        ChoixRapport(t, cs, per, pl, x)
    }
    return combine(sources, choix, activite, graph.reglages.observer()) { s, c, a, r ->
        rapportsEtat(s, c, a, r?.devise ?: Devise.XOF, graph)
    }
}

/** Ce que l'écran a choisi : type, comptes, période, plage libre et croisement. */
private data class ChoixRapport(
    val type: TypeRapport,
    val comptes: Set<String>,
    val periode: Periode,
    val plage: PlageDates?,
    val croisement: Rapports.Croisement,
)

private fun rapportsEtat(
    s: GezeViewModel.SourcesRapport,
    choix: ChoixRapport,
    activite: Activite,
    devise: Devise,
    graph: Graphe,
): RapportsEtat {
    // A type the activity does not offer (the first type, before any choice) gives way to the
    // activity's default report.
    val type = choix.type.takeIf { it in Rapports.pourLeMobile(activite) } ?: Rapports.defautPour(activite)
    val comptes = Separation.comptesDe(s.cpts, activite)
    val retenus = if (choix.comptes.isEmpty()) comptes else comptes.filter { it.id in choix.comptes }
    // Une plage libre remplace la période ; la fin d'une période est exclue.
    val fenetre = choix.plage ?: PlageDates(choix.periode.debut(), choix.periode.fin().moinsJours(1))
    val toutes = Separation.visibles(s.ops, s.cpts, activite)
    // Sans compte choisi, tous les comptes de l'activité comptent.
    val ops = toutes.filter {
        fenetre.contient(it.dateMillis.versDateLocale()) &&
            (choix.comptes.isEmpty() || it.compteId in choix.comptes)
    }
    val dettes = Separation.dettesVues(s.dets, s.cpts, activite, s.vts)
    val ventes = s.vts.filter { it.supprimeLe == null && fenetre.contient(it.creeLe.versDateLocale()) }
    val lignesParVente = s.lgs.filter { it.supprimeLe == null }.groupBy { it.venteId }
    val rayons = s.rays.associate { it.id to it.nom }
    val symbole = devise.symbole
    val tableau: TableauRapport? = when (type) {
        TypeRapport.CLIENTS ->
            Rapports.parClient(s.pers, dettes, ops, ventes, s.lgs, symbole, toutesOperations = toutes)
        TypeRapport.CATEGORIES -> Rapports.parCategorie(ops, s.cats, symbole)
        TypeRapport.COMPTES -> Rapports.parCompte(
            ops, retenus, s.cats, symbole, toutesOperations = toutes, restreint = choix.comptes.isNotEmpty(),
        )
        TypeRapport.PRODUITS -> Rapports.parProduit(ventes, lignesParVente, s.arts, rayons, symbole)
        TypeRapport.MARGES -> Rapports.parMarge(ventes, lignesParVente, s.arts, ops, symbole)
        TypeRapport.CROISE -> Rapports.croise(
            choix.croisement, ops, ventes, s.lgs, s.arts, rayons, s.pers, s.cats, symbole,
            vendeurs = s.vendeurs, dettes = dettes,
        )
        TypeRapport.PERSONNALISE -> Rapports.personnalise(
            Rapports.champsDefaut(activite), ops, comptes, s.cats, s.pers, symbole, vendeurs = s.vendeurs,
        )
        TypeRapport.ENGINS -> Rapports.parEngin(
            Parkings.bilanDuJour(
                s.psg, s.engins, graph.parkingReglages.regleJour(), maintenant(),
                TimeZone.currentSystemDefault(), fenetre,
            ),
            s.engins, symbole,
        )
        // Réservé au web (Rapports.WEB_SEULEMENT) : jamais proposé ici.
        TypeRapport.APPROVISIONNEMENTS -> null
    }
    return RapportsEtat(
        pret = true,
        devise = devise,
        type = type,
        croisement = choix.croisement,
        tableau = tableau,
        periode = choix.plage?.let { libellePlage(it) } ?: titrePeriode(choix.periode, aujourdHui()),
        granularite = choix.periode.granularite,
        plage = choix.plage,
        comptes = comptes.map { it.id to it.nom },
        comptesChoisis = choix.comptes,
        activite = activite,
        // Les cartes du rapport par catégorie retrouvent l'icône par le nom de la catégorie.
        iconesCategories = s.cats.associate { it.nom to it.icone },
    )
}
