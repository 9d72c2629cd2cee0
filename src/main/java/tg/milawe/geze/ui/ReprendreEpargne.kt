package tg.milawe.geze.ui

import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import tg.milawe.geze.domain.Epargne
import tg.milawe.geze.domain.Horodatage
import tg.milawe.geze.domain.Objectif
import tg.milawe.geze.domain.SourceVersement
import tg.milawe.geze.domain.Versement
import tg.milawe.geze.domain.maintenant
import tg.milawe.geze.domain.nouvelId

/**
 * Reprendre (tout ou partie) une épargne : retire l'argent de l'objectif par un
 * versement négatif et recalcule la cible. [casse] = brisure : la série repart
 * d'un nouveau départ.
 */
internal suspend fun reprendreEpargne(model: GezeViewModel, o: Objectif, montant: Long,
    avant: List<Versement>,
    casse: Boolean, fuseau: TimeZone, jour: LocalDate, deCote: Long,
    surFait: (ResultatReprise) -> Unit
) {
    // One timestamp serves as creation, modification and date base for both the payment and the
    // objective, so they stay in step.
    val maintenantMillis = maintenant()
    // Negated so the withdrawal lowers the saved total; montant is expected as a positive amount.
    val versement = Versement(
        id = nouvelId(), objectifId = o.id, montant = -montant,
        dateMillis = Horodatage.instantDe(jour, maintenantMillis, fuseau),
        source = SourceVersement.MAIN,
        creeLe = maintenantMillis, modifieLe = maintenantMillis,
    )
    // La cible se recale pour garder la date ; une brisure remet aussi le départ de la série.
    val cible = Epargne.montantPourGarderLaDate(
        o, avant + versement, jour, fuseau
    )
    val repris = o.copy(
        montant = cible,
        serieDepuis = if (casse) Epargne.departApresCasse(o.rythme, jour)
        else o.serieDepuis,
        modifieLe = maintenantMillis,
    )
    // Argent repris et cible recalculée écrits en une seule fois.
    model.graph.enUneFois {
        model.graph.epargne.verser(versement, emptyList())
        model.graph.epargne.ecrireObjectif(repris)
    }
    // Reports what stays set aside: 5000 set aside minus 2000 taken back gives 3000.
    surFait(ResultatReprise(o.id, montant, casse, jour, cible, deCote - montant))
}
