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
            { o -> plage.contient(o.dateMillis.versDateLocale()) }
        } else {
            { o -> periode.contient(o.dateMillis.versDateLocale()) }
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
    val precedente = plage?.let { it.fenetrePrecedente() } ?: periode.fenetreComparaison(aujourdHui)
    val dansPrecedente =
        mouvements.filter { o ->
            precedente.contient(o.dateMillis.versDateLocale())
        }

    // Y a-t-il des mouvements antérieurs au début de la fenêtre ?
    val debutPeriode = plage?.debut ?: periode.debut()
    // False when there are no movements at all, and only movements strictly before the start
    // count.
    val historiqueSuffisant =
        mouvements.any { it.dateMillis.versDateLocale() < debutPeriode }

    val sousPeriodes = plage?.let { it.sousPeriodes() } ?: periode.sousPeriodes()
    // Sub-periods filter the movements by their own span, not through deLaPeriode.
    val solde =
        sousPeriodes.mapIndexed { index, part ->
            val issues =
                mouvements.filter { o ->
                    part.contient(o.dateMillis.versDateLocale())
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
                part.contient(aujourdHui),
            )
        }

    // Savings are entries minus outgoings, e.g. 500 in and 320 out gives 180, and may be negative.
    // Wallet balances use the full list, so neither the account filter nor the window affects
    // them. The parking chart replaces the computed balance chart when present.
    return AnalyseEtat(
        pret = true,
        devise = reglages.devise,
        masque = Masquage.montantsCaches(reglages.montantsMasques, analyse.choixMontants),
        granularite = periode.granularite,
        titre = plage?.let { libellePlage(it).uppercase() } ?: titreAnalyse(periode),
        sorties = sorties,
        entrees = Calculs.totalEntrees(depenses),
        net = Calculs.totalEntrees(depenses) - sorties,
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
        comparaisonPrecedente = Calculs.totalSorties(dansPrecedente),
        comparaisonDisponible = historiqueSuffisant,
        chart = parking?.chart ?: solde,
        categories = Bilan.repartitionCategories(depenses, categories),
        comptes =
            comptes.map { compte ->
                CompteResume(compte.id, compte.nom, Calculs.soldeCompte(compte, list))
            },
        compteFiltre = analyse.compteId,
        plage = plage,
        bilanArticles = articles,
        bilanParking = parking,
    )
}
