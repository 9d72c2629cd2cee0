/*
 * Builds the history screen state for the shop or the car park from the loaded sources, the
 * people, the categories and the current search view. Operations are filtered with the search
 * criteria, grouped by day, and totalled into an HistoriqueEtat. For the car park, the same state
 * is then copied with parking passages filtered by date range, type and vehicle type, plus a
 * per-vehicle-type summary.
 */
package tg.milawe.geze.ui

import tg.milawe.geze.domain.Activite
import tg.milawe.geze.domain.Calculs
import tg.milawe.geze.domain.Categorie
import tg.milawe.geze.domain.Devise
import tg.milawe.geze.domain.HistoriqueGroupes
import tg.milawe.geze.domain.Parkings
import tg.milawe.geze.domain.Personne
import tg.milawe.geze.domain.PresetPeriode
import tg.milawe.geze.domain.Recherche
import tg.milawe.geze.domain.TypeOperation
import tg.milawe.geze.domain.aujourdHui

/** Calcule l'état de l'écran d'historique (boutique ou parking) à partir des sources et de la recherche. */
internal suspend fun calculerHistorique(
    sources: GezeViewModel.SourcesHistorique,
    personnes: List<Personne>,
    categories: List<Categorie>,
    affichage: GezeViewModel.Affichage,
    vue: GezeViewModel.VueRecherche,
): HistoriqueEtat {
    // Destructuring is positional, so this order must follow the component order of
    // SourcesHistorique.
    val (operations, resumes, passages, engins) = sources
    val reglages = affichage.reglages
    val p = vue.params
    val parking = vue.activite == Activite.PARKING
    val compteDemande = p.criteres.compteId
    // A requested account that is absent from vue.comptes falls back to null, meaning all accounts
    // rather than none; e.g. compteId 7 with comptes 1 and 2 gives null.
    val compteValide = if (compteDemande != null && vue.comptes.none { it.id == compteDemande }) null else compteDemande

    // The restock-only flag survives only in shop mode and is forced to false for the car park.
    val critères = p.criteres.copy(
        compteId = compteValide,
        queReappros = p.criteres.queReappros && vue.activite == Activite.BOUTIQUE
    )
    // With duplicate person ids, associate keeps the last name.
    val nomParId = personnes.associate { it.id to it.nom }
    val filtré = Recherche.filtrer(operations, critères, nomParId) { it.versDateLocale() }

    // Regroupe les opérations filtrées par jour, avec un bandeau au premier jour de chaque mois.
    val aujourdhui = aujourdHui()
    // Only a day that opens its month gets an uppercased month banner; other days get null.
    val groupes = HistoriqueGroupes.parJour(filtré) { it.versDateLocale() }.map {
        GroupeHistorique(
            libelle = libelleJour(it.date, aujourdhui),
            net = it.net,
            operations = it.operations,
            mois = if (it.ouvreLeMois) libelleMois(it.date).uppercase() else null,
        )
    }

    val iconesCategories = categories.associate { it.id to it.icone }
    // Libellé de la période : vide pour tout, plage explicite si personnalisée, sinon nom du préréglage.
    val dateLabel = when (p.preset) {
        PresetPeriode.TOUT -> ""
        PresetPeriode.PERSONNALISE -> libellePlage(critères.plage)
        else -> libellePreset(p.preset)
    }
    // Falls back to XOF when no settings are loaded.
    val devise = reglages?.devise ?: Devise.XOF
    val etat = HistoriqueEtat(
        requete = critères.requete, filtreType = critères.type, filtrePersonneId = critères.personneId,
        filtreCategorieId = critères.categorieId, filtreCompteId = critères.compteId, queReappros = critères.queReappros,
        preset = p.preset, plage = critères.plage, libellePeriode = dateLabel, devise = devise,
        masque = affichage.masque, groupes = groupes, total = filtré.size,
        entrees = Calculs.totalEntrees(filtré), sorties = Calculs.totalSorties(filtré),
        iconesCat = iconesCategories,
        passagesParOperation = resumes,
    )
    // Shop mode stops here, without any parking fields.
    if (!parking) return etat

    // A null timestamp never counts as in range, so a passage without an exit time never matches
    // on its exit.
    val dansPlage = { epoch: Long? -> epoch != null && critères.plage.contient(epoch.versDateLocale()) }
    // Soft-deleted passages are dropped, and a passage stays if either its entry or its exit falls
    // within the range.
    val sousPlage = passages.filter {
        it.supprimeLe == null && (dansPlage(it.entreeMillis) || dansPlage(it.sortieMillis)) &&
            Parkings.correspond(it, critères.requete)
    }
    val filtréParking = sousPlage.filter {
        // Unlike the search filter, the type here picks which timestamp must fall within the
        // range.
        when (critères.type) {
            null -> true
            TypeOperation.ENTREE -> dansPlage(it.entreeMillis)
            TypeOperation.SORTIE -> dansPlage(it.sortieMillis)
        }
    }
    val enginDemande = critères.enginId
    // An unknown vehicle type falls back to null, so every type is kept.
    val enginValide = if (enginDemande != null && engins.none { it.id == enginDemande }) null else enginDemande
    val triés = filtréParking
        .filter { enginValide == null || it.typeEnginId == enginValide }
        .sortedByDescending { it.entreeMillis }
    // Bilan par type d'engin, sur les passages de la période avant le filtre d'engin.
    val parEngin = engins.mapNotNull { engin ->
        val dans = filtréParking.filter { it.typeEnginId == engin.id }
        // Vehicle types with no passage in the period are left out of the summary.
        if (dans.isEmpty()) null else BilanEngin(
            type = engin,
            entrees = dans.count { dansPlage(it.entreeMillis) },
            sorties = dans.count { dansPlage(it.sortieMillis) },
            encaisse = dans.filter {
                // Takings count by exit date, or by entry date without an exit; e.g. 500 paid with
                // its exit outside the range is not counted.
                !it.sansPayer && (it.montant ?: 0L) > 0L && dansPlage(it.sortieMillis ?: it.entreeMillis)
            }.sumOf { it.montant ?: 0L },
        )
    }
    // total is replaced by the passage count after the vehicle filter, while passagesPeriode keeps
    // the list from before that filter.
    return etat.copy(
        total = triés.size,
        parking = true,
        filtreEnginId = enginValide,
        typesEngin = engins,
        passages = triés,
        passagesPeriode = filtréParking,
        parEngin = parEngin,
    )
}
