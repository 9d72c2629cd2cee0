package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tg.milawe.geze.domain.BilanParking
import tg.milawe.geze.domain.Devise
import tg.milawe.geze.domain.Operateur
import tg.milawe.geze.domain.Passage
import tg.milawe.geze.domain.PlageDates
import tg.milawe.geze.domain.TypeEngin
import tg.milawe.geze.ui.FenetreVentes
import tg.milawe.geze.ui.composants.BoutonIcone
import tg.milawe.geze.ui.composants.IcRetour
import tg.milawe.geze.ui.composants.LigneSupprimable
import tg.milawe.geze.ui.formatMontant
import tg.milawe.geze.ui.theme.GezeColors

// -- En-tête (retour, titre, badge GARDIEN, segments de période) --

@Composable
private fun ColumnScope.EnteteParking(
    onRetour: (() -> Unit)?,
    titre: String,
    colors: GezeColors,
    operateur: Operateur?,
    ventes: FenetreVentes,
    dates: PlageDates,
    onVentes: (FenetreVentes) -> Unit,
    choixDates: MutableState<Boolean>,
) {
    Row(
        Modifier.padding(horizontal = 10.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Both branches add the same 6dp gap, so the title never touches the edge, with or without
        // a back button.
        if (onRetour != null) {
            BoutonIcone("Retour", onRetour) {
                IcRetour(Modifier.size(18.dp), colors.carteInk)
            }
            Spacer(Modifier.width(6.dp))
        } else {
            Spacer(Modifier.width(6.dp))
        }
        // A blank title falls back to "Parking". Weight 1f pushes the badge to the end of the row.
        Text(
            titre.ifBlank { "Parking" },
            Modifier.weight(1f),
            color = colors.carteInk,
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = FontFamily.Serif,
        )
        // The guard badge appears only when an operator is set.
        operateur?.let {
            Text(
                "GARDIEN \u00b7 " + it.nom.uppercase(),
                Modifier
                    .clip(RoundedCornerShape(5.dp))
                    .background(colors.carteOr.copy(alpha = 0.16f))
                    .padding(horizontal = 7.dp, vertical = 3.dp),
                color = colors.carteOr,
                fontSize = 10.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = 1.sp,
            )
        }
    }
    Spacer(Modifier.height(10.dp))
    Box(Modifier.padding(horizontal = 16.dp)) {
        // The lambda is remembered without keys, so it stays the same across recompositions and
        // keeps the choixDates captured on first composition. Tapping the date segment sets it to
        // true.
        SegmentsPeriodePk(ventes, dates, onVentes, remember { { ecrireBooleen(choixDates, true) } })
    }
    Spacer(Modifier.height(10.dp))
}

private fun ecrireBooleen(state: MutableState<Boolean>,valeur:Boolean){state.value = valeur}
private fun lireBooleen(state:MutableState<Boolean>):Boolean=state.value
private fun lireTexte(state:MutableState<String>):String=state.value

// -- Dernières sorties (5 au plus, séparées par un filet) --

@Composable
private fun DernieresSortiesPk(
    parking: BilanParking,
    types: Map<Long, TypeEngin>,
    supprimable: Boolean,
    onSupprimer: (Long) -> Unit,
    devise: Devise,
    colors: GezeColors,
    selection: Set<*>,
    etat: MutableState<*>,
) {
    // At most the first five exits are shown. A divider goes before every row except the first, so
    // none appears above the first row or below the last.
    parking.dernieresSorties.take(5).forEachIndexed { index, passage ->
        if (index > 0) FiletPk()
        // A passage without an exit time is dated by its entry time.
        val moment = passage.sortieMillis ?: passage.entreeMillis
        // This is null when the type id is absent from the map.
        val type = types[passage.typeEnginId]
        // Aucun montant affiché pour un passage gratuit ou sorti sans payer
        val montantTexte = (passage.montant ?: 0L)
            .takeIf { it > 0L && !passage.sansPayer }
            ?.let { formatMontant(it, devise) }
        val question = questionTicketPk(passage, type, montantTexte)
        // The delete callback is remembered per onSupprimer and passage, so a row only gets a new
        // lambda when one of them changes.
        LigneSupprimable(
            question,
            supprimable = supprimable,
            onSupprimer = remember(onSupprimer, passage) { { onSupprimer(passage.id) } },
        ) {
            ContenuSortiePk(colors, passage, types, moment, devise, selection, etat)
        }
    }
}
