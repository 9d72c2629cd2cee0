package tg.milawe.geze.ui

import kotlinx.datetime.LocalDate

import tg.milawe.geze.domain.Activite
import tg.milawe.geze.domain.Appareils
import tg.milawe.geze.domain.Droit
import tg.milawe.geze.domain.EntreeParQr
import tg.milawe.geze.domain.Equipe
import tg.milawe.geze.domain.SensDette
import tg.milawe.geze.domain.TypeOperation
import tg.milawe.geze.domain.Vente

// ─────────────────────────────────────────────────────────────────────
//  LES GESTES D'UNE DETTE, et ce qui les barre.
// ─────────────────────────────────────────────────────────────────────

internal object GestesDette {

    /**
     * Pourquoi encaisser (ou payer) ici est refusé, `null` si c'est permis.
     *
     * Payer ([SensDette.JE_DOIS]) demande en plus le droit de sortir de
     * l'argent de la caisse.
     */
    fun refusEncaisser(
        droits: Set<Droit>,
        sens: SensDette,
        activite: Activite,
    ): String? {
        // Personal activity skips every rights check, whatever the direction.
        if (libre(activite)) return null
        // Checked before the cash-out right, so lacking both reports SANS_CREDITS.
        if (!Equipe.peut(droits, Droit.VOIR_CREDITS)) return SANS_CREDITS
        // Only paying out needs the right to write an outgoing operation; the other direction
        // doesn't.
        if (sens == SensDette.JE_DOIS &&
            !Equipe.peutEcrireCetteOperation(droits, TypeOperation.SORTIE, false, activite)
        ) {
            return SANS_SORTIE
        }
        return null
    }

    /**
     * Peut-il poser une date autre qu'aujourd'hui ? Toujours en activité
     * personnelle, sinon seul le patron.
     */
    fun peutDater(droits: Set<Droit>, activite: Activite): Boolean = libre(activite) || patron(droits)

    /**
     * Pourquoi un remboursement est refusé, `null` si c'est permis : le refus
     * d'encaisser d'abord, puis celui de dater un autre jour.
     */
    fun refusRemboursement(
        droits: Set<Droit>,
        sens: SensDette,
        activite: Activite,
        jour: LocalDate,
        aujourdHui: LocalDate,
    ): String? =
        refusEncaisser(droits, sens, activite) ?: when {
            // Today's date always passes here; only another day needs the dating right.
            jour != aujourdHui && !peutDater(droits, activite) -> SANS_DATE
            else -> null
        }

    /** Le jour réellement posé : celui choisi si on peut dater, sinon celui de l'appareil. */
    fun jourDuPaiement(droits: Set<Droit>, activite: Activite, choisi: LocalDate, aujourdHui: LocalDate): LocalDate =
        if (peutDater(droits, activite)) choisi else aujourdHui

    /**
     * Le ticket se voit sans vente liée, par le patron, ou si la vente est
     * celle du poste.
     */
    fun peutVoirLeTicket(
        droits: Set<Droit>,
        vente: Vente?,
        entree: EntreeParQr?,
        lettreActuelle: String?,
    ): Boolean = vente == null || patron(droits) || Appareils.ventesDuPoste(listOf(vente), entree, lettreActuelle).isNotEmpty()

    /** Corriger une dette : libre en activité personnelle, sinon réservé au patron. */
    fun peutCorriger(droits: Set<Droit>, activite: Activite): Boolean = libre(activite) || patron(droits)

    /**
     * Same rule as correcting: free in personal activity, otherwise owner only.
     */
    fun peutSupprimer(droits: Set<Droit>, activite: Activite): Boolean = libre(activite) || patron(droits)

    /**
     * Every activity other than PERSONNEL goes through the rights checks.
     */
    private fun libre(activite: Activite): Boolean = activite == Activite.PERSONNEL

    /** Le patron a tous les droits. */
    private fun patron(droits: Set<Droit>): Boolean = droits.containsAll(Droit.entries.toSet())

    const val SANS_CREDITS = "Il faut la case « Voir les crédits »."
    const val SANS_SORTIE = "Il faut la case « Sortir de l'argent de la caisse »."
    const val SANS_DATE = "Seul le patron date un paiement d'un autre jour."
    const val CORRIGER_PATRON = "Seul le patron corrige une dette."
    const val SUPPRIMER_PATRON = "Seul le patron supprime une dette."
}
