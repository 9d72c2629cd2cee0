package tg.milawe.geze.ui

import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atStartOfDayIn
import tg.milawe.geze.domain.Activite
import tg.milawe.geze.domain.Parkings
import tg.milawe.geze.domain.Passage
import tg.milawe.geze.domain.PlageDates
import tg.milawe.geze.domain.TypeEngin
import tg.milawe.geze.domain.aujourdHui
import tg.milawe.geze.domain.moinsJours
import tg.milawe.geze.domain.plusJours

// Bilan du parking pour l'analyse, pour un parking seulement : entrées, sorties et encaissé de la
// fenêtre (la plage absolue si elle est posée, sinon la période glissante), par engin, par heure
// d'entrée, la durée moyenne, et les sorties de la fenêtre d'avant pour comparer.
internal fun analyseParkingAnalyse(
    passages: List<Passage>,
    types: List<TypeEngin>,
    activite: Activite,
    analyse: GezeViewModel.VueAnalyse,
    zone: TimeZone = TimeZone.currentSystemDefault(),
): AnalyseParking? {
    if (activite != Activite.PARKING) return null
    val aujourdHui = aujourdHui()
    // Une fenêtre de jours [du, au] en millisecondes [debut, fin) ; une borne ouverte va au bout.
    fun debutDe(du: LocalDate?) = du?.atStartOfDayIn(zone)?.toEpochMilliseconds() ?: Long.MIN_VALUE
    fun finDe(au: LocalDate?) = au?.plusJours(1)?.atStartOfDayIn(zone)?.toEpochMilliseconds() ?: Long.MAX_VALUE
    val plage = analyse.plage ?: analyse.periode.let { PlageDates(it.debut(), it.fin().moinsJours(1)) }
    val debut = debutDe(plage.debut)
    val fin = finDe(plage.fin)
    val precedente = analyse.plage?.fenetrePrecedente() ?: analyse.periode.fenetreComparaison(aujourdHui)
    // Un engin n'a sa ligne que s'il a fait quelque chose sur la fenêtre ; le plus rentable d'abord.
    // Les fonctions de Parkings laissent elles-mêmes les passages supprimés de côté.
    val parEngin = types.mapNotNull { t ->
        val siens = passages.filter { it.typeEnginId == t.id }
        val sortis = Parkings.sortiesEntre(siens, debut, fin)
        val encaisse = Parkings.encaisseEntre(siens, debut, fin)
        if (sortis == 0 && encaisse == 0L) null else LigneEngin(t.nom, t.icone, sortis, encaisse)
    }.sortedByDescending { it.encaisse }
    val parHeure = Parkings.entreesParHeure(passages, debut, fin, zone)
    val sousPeriodes = analyse.plage?.sousPeriodes() ?: analyse.periode.sousPeriodes()
    return AnalyseParking(
        entrees = Parkings.entreesEntre(passages, debut, fin),
        sorties = Parkings.sortiesEntre(passages, debut, fin),
        encaisse = Parkings.encaisseEntre(passages, debut, fin),
        parEngin = parEngin,
        parHeure = parHeure,
        heureDePointe = Parkings.heureDePointe(parHeure),
        dureeMoyenneMinutes = Parkings.dureeMoyenneMinutes(passages, debut, fin),
        sortiesPrecedentes = Parkings.sortiesEntre(passages, debutDe(precedente.debut), finDe(precedente.fin)),
        // Comparer n'a de sens qu'avec des passages entrés avant la fenêtre.
        comparaisonDisponible = passages.any { it.supprimeLe == null && it.entreeMillis < debut },
        // L'évolution : l'encaissé de chaque sous-période, comme les entrées d'argent du graphique.
        chart = sousPeriodes.mapIndexed { i, part ->
            val libelle = if (analyse.plage != null && part.granularite == Granularite.JOUR) part.ancre.day.toString()
                else libelleSousPeriode(part, i)
            PointChart(libelle, Parkings.encaisseEntre(passages, debutDe(part.debut()), debutDe(part.fin())), 0L, part.contient(aujourdHui))
        },
    )
}
