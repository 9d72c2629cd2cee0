package tg.milawe.geze.ui

import tg.milawe.geze.domain.Bilan
import tg.milawe.geze.domain.BilanArticles
import tg.milawe.geze.domain.Calculs
import tg.milawe.geze.domain.Categorie
import tg.milawe.geze.domain.Compte
import tg.milawe.geze.domain.Masquage
import tg.milawe.geze.domain.Operation
import tg.milawe.geze.domain.Reglages
import tg.milawe.geze.domain.aujourdHui

// Construit l'état de l'écran d'analyse à partir des réglages, des opérations,
// des comptes et du triplet (catégories, bilan articles, parking).
internal fun analyseEtat(
    reglages: Reglages?,
    list: List<Operation>,
    comptes: List<Compte>,
    brut: Triple<List<Categorie>, BilanArticles?, AnalyseParking?>,
    analyse: GezeViewModel.VueAnalyse,
): AnalyseEtat {
    val categories = brut.first
    val articles = brut.second
    val parking = brut.third
    // Without settings there is nothing to price or format, so a default state is returned and
    // none of the data below is computed.
    if (reglages == null) return AnalyseEtat()
    val aujourdHui = aujourdHui()

    // Les mouvements de la fenêtre affichée.
    val periode = analyse.periode
    val plage = analyse.plage
    // Une analyse « par compte » restreint toutes les données qui suivent à ce
    // compte ; sans compte, ce sont tous les mouvements.
    val mouvements =
        analyse.compteId?.let { Calculs.operationsDuCompte(it, list) } ?: list
    // Une plage absolue remplace la période glissante.
    val deLaPeriode: (Operation) -> Boolean =
        if (plage != null) {
            { o -> plage.contient(versDateLocale(o.dateMillis)) }
        } else {
            { o -> contient(periode, versDateLocale(o.dateMillis)) }
        }
    // Despite the name, this keeps both incomes and outgoings of the window; entrees and epargne
    // are derived from it too.
    val depenses =
        mouvements.filter { o ->
            deLaPeriode(o)
        }
    val sorties = Calculs.totalSorties(depenses)

    // La fenêtre juste avant, pour comparer l'évolution des dépenses.
    // Une plage absolue compare à sa fenêtre précédente.
    val precedente = plage?.let { fenetrePrecedente(it) } ?: fenetreComparaison(periode, aujourdHui)
    val dansPrecedente =
        mouvements.filter { o ->
            precedente.contient(versDateLocale(o.dateMillis))
        }

    // Y a-t-il des mouvements antérieurs au début de la fenêtre ?
    val debutPeriode = plage?.debut ?: debut(periode)
    // False when there are no movements at all, and only movements strictly before the start
    // count.
    val historiqueSuffisant =
        mouvements.any { versDateLocale(it.dateMillis) < debutPeriode }

    val sousPeriodes = plage?.let { sousPeriodes(it) } ?: sousPeriodes(periode)
    // Sub-periods filter the movements by their own span, not through deLaPeriode.
    val solde =
        sousPeriodes.mapIndexed { index, part ->
            val issues =
                mouvements.filter { o ->
                    contient(part, versDateLocale(o.dateMillis))
                }
            PointChart(
                // Sur une plage découpée en jours, on numérote par le quantième ;
                // sinon le libellé de la sous-période.
                if (plage != null && part.granularite == Granularite.JOUR) {
                    // An anchor on the 7th of a month is labelled "7".
                    part.ancre.day.toString()
                } else {
                    libelleSousPeriode(part, index)
                },
                Calculs.totalEntrees(issues),
                Calculs.totalSorties(issues),
                contient(part, aujourdHui),
            )
        }

    // Savings are entries minus outgoings, e.g. 500 in and 320 out gives 180, and may be negative.
    // Wallet balances use the full list, so neither the account filter nor the window affects
    // them. The parking chart replaces the computed balance chart when present.
    return AnalyseEtat(
        chargee = true,
        devise = reglages.devise,
        montantsMasques = Masquage.montantsCaches(reglages.montantsMasques, analyse.choixMontants),
        granularite = periode.granularite,
        titre = plage?.let { libellePlage(it).uppercase() } ?: titreAnalyse(periode),
        depenses = sorties,
        entrees = Calculs.totalEntrees(depenses),
        epargne = Calculs.totalEntrees(depenses) - sorties,
        rythme =
            if (parking != null) {
                // Pas de rythme pour le parking.
                null
            } else if (plage != null) {
                // An absolute range takes the rate over its own dates, without today's date.
                rythmePlage(sorties, plage)
            } else {
                rythmeDepense(sorties, periode, aujourdHui)
            },
        // Sorties de la fenêtre précédente, pour l'évolution.
        precedentes = Calculs.totalSorties(dansPrecedente),
        historiqueSuffisant = historiqueSuffisant,
        solde = parking?.chart ?: solde,
        repartition = Bilan.repartitionCategories(depenses, categories),
        portefeuilles =
            comptes.map { compte ->
                CompteResume(compte.id, compte.nom, Calculs.soldeCompte(compte, list))
            },
        compteCible = analyse.compteId,
        plageDates = plage,
        articles = articles,
        parking = parking,
    )
}
