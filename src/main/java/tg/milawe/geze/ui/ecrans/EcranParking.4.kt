package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import tg.milawe.geze.domain.PlageDates
import tg.milawe.geze.domain.aujourdHui
import tg.milawe.geze.ui.FenetreVentes
import tg.milawe.geze.ui.libelleMois
import tg.milawe.geze.ui.libellePlage
import tg.milawe.geze.ui.composants.IcCalendrier
import tg.milawe.geze.ui.composants.IcQr
import tg.milawe.geze.ui.composants.Segment
import tg.milawe.geze.ui.theme.GezeTheme

@Composable
private fun SegmentsPeriodePk(
    fenetre: FenetreVentes,
    plage: PlageDates?,
    surFenetre: (FenetreVentes) -> Unit,
    surCalendrier: () -> Unit,
) {
    val coul = GezeTheme.couleurs
    val tuiles = listOf(
        FenetreVentes.JOUR to "Jour",
        FenetreVentes.SEMAINE to "Semaine",
        FenetreVentes.MOIS to "Mois",
        FenetreVentes.TOUT to "Tout",
    )
    // Une période libre prime visuellement : aucune tuile n'est active.
    Row(
        verticalAlignment = Alignment.CenterVertically
    ) {
        tuiles.forEachIndexed { idx, (f, libelle) ->
            if (idx > 0) Spacer(Modifier.width(6.dp))
            // A tile is active only when no free range is set and it matches the window. The equal
            // weights share the remaining width after the fixed 34 dp calendar button.
            Segment(
                libelle, plage == null && fenetre == f,
                Modifier.weight(1f),
                true,
                true,
                onClick = {
                    surFenetre(f)
                }
            )
        }
        Spacer(Modifier.width(6.dp))
        // Bouton calendrier : choisir une période libre.
        Box(
            Modifier
                .size(34.dp)
                .clip(RoundedCornerShape(10.dp))
                .background(if (plage != null) coul.carteOr else Color.Transparent)
                .border(
                    1.dp,
                    if (plage != null) coul.carteOr else coul.carteLigne,
                    RoundedCornerShape(10.dp)
                )
                .clickable { surCalendrier() },
            contentAlignment = Alignment.Center
        ) {
            // The icon switches to the solid colour only when a free range is set, so it contrasts
            // with the gold fill.
            IcCalendrier(
                Modifier.size(17.dp),
                if (plage != null) coul.blocPlein else coul.carteInk
            )
        }
    }
}

/** Libellé de la période affichée (période libre, ou la fenêtre). */
private fun titrePeriodePk(fenetre: FenetreVentes, periodeLibre: PlageDates?): String {
    // A free period takes precedence over the window, so the title matches the segments, where no
    // tile is active while a range is set.
    periodeLibre?.let { return libellePlage(it).uppercase() }
    // The else branch covers TOUT and any other window value.
    return when (fenetre) {
        FenetreVentes.JOUR -> "AUJOURD'HUI"
        FenetreVentes.SEMAINE -> "CETTE SEMAINE"
        // The month label follows today's date, not the range of data shown.
        FenetreVentes.MOIS -> libelleMois(aujourdHui()).uppercase()
        else -> "DEPUIS LE DÉBUT"
    }
}

/** Bouton « scanner le QR d'un ticket ». */
@Composable
fun BoutonScanPk(surClic: () -> Unit, modifier: Modifier = Modifier) {
    val coul = GezeTheme.couleurs
    // The description is set on the clickable box so the action is announced as one element.
    Box(
        modifier
            .size(56.dp)
            .clip(RoundedCornerShape(18.dp))
            .background(coul.encre)
            .semantics { contentDescription = "Scanner le QR du ticket" }
            .clickable { surClic() },
        contentAlignment = Alignment.Center
    ) {
        IcQr(Modifier.size(26.dp), coul.fond)
    }
}
