/*
 * Renders a parking passage as a swipe-to-delete card, either directly through PassageDense or as
 * a lazy-list item through LignePassageItem. Both paths treat a passage as exited when
 * sortieMillis is non-null. They then compute the running amount, wrap PassageCarte in
 * LigneSupprimable and add an 8 dp gap below it. PassageCarte turns the passage into a summary
 * text, a day badge and an amount label, then hands them to LignePassagePk inside CartePk.
 */
package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.datetime.TimeZone
import tg.milawe.geze.domain.Devise
import tg.milawe.geze.domain.Parkings
import tg.milawe.geze.domain.Passage
import tg.milawe.geze.domain.RegleJour
import tg.milawe.geze.domain.Tarifs
import tg.milawe.geze.domain.TypeEngin
import tg.milawe.geze.domain.Ventes
import tg.milawe.geze.ui.composants.LigneSupprimable
import tg.milawe.geze.ui.formatMontant

/** Une carte passage, chaque prop passée directement. */
@Composable
private fun PassageCarte(
    sorti: Boolean,
    passage: Passage,
    maintenant: Long,
    type: TypeEngin?,
    regle: RegleJour,
    devise: Devise,
    court: Long,
    lignesNeuves: Set<String>,
    surOuvrir: () -> Unit,
) {
    CartePk {
        // An exited passage shows entry time, exit time and the duration between them. Both
        // callers pass sorti true only when sortieMillis is set, so the 0L fallback is not reached
        // from here. A passage still inside shows the duration up to maintenant plus the dortIciPk
        // suffix.
        val resume = if (sorti) {
            "${Ventes.numeroTexte(passage.numero, passage.prefixe)} · ${quandPk(passage.entreeMillis)} → ${heurePk(passage.sortieMillis ?: 0L)} · ${
                Tarifs.duree(
                    passage.entreeMillis,
                    passage.sortieMillis ?: 0L,
                ).texte()
            }"
        } else {
            "${Ventes.numeroTexte(passage.numero, passage.prefixe)} · depuis ${quandPk(passage.entreeMillis)} · ${
                Tarifs.duree(passage.entreeMillis, maintenant).texte()
            }${dortIciPk(passage)}"
        }
        val statut = badgeJourPk(passage, type, regle)
        // Branch order matters: an exited passage never shows the running amount, and a positive
        // court outranks the paid-at-entry label. For example, an exited passage with montant null
        // or 0 shows a dash.
        val montantLigne = when {
            sorti && passage.sansPayer -> "sans payer"
            sorti -> (passage.montant ?: 0L).takeIf { it > 0 }?.let { "+${formatMontant(it, devise)}" } ?: "—"
            court > 0 -> "${formatMontant(court, devise)} court"
            passage.operationId != null -> "payé à l'entrée"
            else -> "à la sortie"
        }
        // The two flags mark a running amount while still inside, and a paid positive amount after
        // exit.
        LignePassagePk(
            passage,
            type,
            resume,
            montantLigne,
            !sorti && court > 0,
            sorti && !passage.sansPayer && (passage.montant ?: 0L) > 0,
            statut,
            lignesNeuves,
            surOuvrir,
        )
    }
}

/**
 * Un passage de la liste « Dedans » : sa carte, qu'on balaie pour la supprimer quand [supprimable].
 * Le montant qui court n'est calculé que si [montantCible], pour un passage encore dedans et d'un
 * type connu. [modifie] met la ligne en surbrillance.
 */
@Composable
fun PassageDense(
    passage: Passage,
    type: TypeEngin?,
    regle: RegleJour,
    maintenantMillis: Long,
    zone: TimeZone,
    montantCible: Boolean,
    supprimable: Boolean,
    surSupprimer: (String) -> Unit,
    devise: Devise,
    modifie: Boolean,
    surClic: () -> Unit,
) {
    val sorti = passage.sortieMillis != null
    // Zero when montantCible is off, the passage has exited or its type is unknown, so the label
    // falls through to the operationId branches.
    val court = if (montantCible && !sorti && type != null) {
        Parkings.montantQuiCourt(passage, type, regle, maintenantMillis, zone)
    } else {
        0L
    }
    // The prompt gets an amount only when it is positive and was paid at entry (operationId set).
    // The delete lambda is rebuilt when surSupprimer or the passage changes.
    LigneSupprimable(
        question = questionTicketPk(passage, type, passage.montant.takeIf { (it ?: 0) > 0 && passage.operationId != null }?.let { formatMontant(it, devise) }),
        supprimable = supprimable,
        onSupprimer = remember(surSupprimer, passage) { { surSupprimer(passage.id) } },
    ) {
        // Highlighting depends on the passage id being in the set, so modifie becomes a
        // one-element set.
        PassageCarte(sorti, passage, maintenantMillis, type, regle, devise, court, if (modifie) setOf(passage.id) else emptySet(), surClic)
    }
    Spacer(Modifier.height(8.dp))
}

/** Item d'un passage. Paramètres capturés du scope de composition. */
private class LignePassageItem(
    private val items: List<Passage>,
    private val parType: Map<String, tg.milawe.geze.domain.TypeEngin>,
    private val regle: RegleJour,
    private val maintenant: Long,
    private val zone: TimeZone,
    private val patron: Boolean,
    private val surSupprimer: (String) -> Unit,
    private val devise: Devise,
    private val lignesNeuves: Set<String>,
        private val passageOuvert: MutableState<String>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, i: Int) {
        val p = items[i]
        val type = parType[p.typeEnginId]
        val sorti = p.sortieMillis != null
        // Unlike PassageDense, every passage still inside with a known type gets its running
        // amount here.
        val court = if (!sorti && type != null) Parkings.montantQuiCourt(p, type, regle, maintenant, zone) else 0L
        // Only patron may swipe to delete, and a tap stores this passage id in passageOuvert.
        LigneSupprimable(
            question = questionTicketPk(p, type, p.montant.takeIf { (it ?: 0) > 0 && p.operationId != null }?.let { formatMontant(it, devise) }),
            supprimable = patron,
            onSupprimer = remember(surSupprimer, p) { { surSupprimer(p.id) } },
            contenu = {
                PassageCarte(sorti, p, maintenant, type, regle, devise, court, lignesNeuves, { passageOuvert.value = p.id })
            }
        )
        Spacer(Modifier.height(8.dp))
    }
}
