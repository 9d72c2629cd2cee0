package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tg.milawe.geze.domain.CasePeriode
import tg.milawe.geze.domain.Devise
import tg.milawe.geze.ui.FicheObjectif
import tg.milawe.geze.ui.TextesEpargne
import tg.milawe.geze.ui.composants.TeintesEpargne
import tg.milawe.geze.ui.formatMontant
import tg.milawe.geze.ui.theme.GezeTheme

/** La grille des versements, peinte à partir du découpage déjà calculé : ce qui a
 *  été tenu, ce qui est en cours, ce qui a été manqué et ce qui reste à venir. */
@Composable
private fun GrilleVersements(objectif: FicheObjectif, devise: Devise) {
    val couleurs = GezeTheme.couleurs
    val grille = objectif.grille
    // An empty grid draws nothing, not even the heading.
    if (grille.isEmpty()) return
    val cible = objectif.objectif
    val rappel = objectif.situation.prochain
    // With a reminder, the count runs from its rank to its total inclusive: rank 5 of 12 gives 8.
    // Without one, every cell not yet held counts, missed ones included.
    val aVenir = rappel?.let { it.sur - it.rang + 1 } ?: grille.count { it != CasePeriode.TENUE }
    // Up to 52 cells go 13 to a row, so 52 makes 4 rows. Larger grids go 26 to a row, so 104 makes
    // 4 rows too.
    val parLigne = if (grille.size <= 52) 13 else 26

    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(verticalAlignment = Alignment.Bottom) {
            Text(
                text = "Tes versements",
                modifier = Modifier.weight(1f),
                color = couleurs.encre2,
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold,
            )
            // Only counts above one take the plural, so zero reads "versement".
            Text(
                text = "il reste $aVenir versement${if (aVenir > 1) "s" else ""}",
                color = couleurs.attenue,
                fontSize = 13.sp,
            )
        }

        Column(verticalArrangement = Arrangement.spacedBy(5.dp)) {
            grille.chunked(parLigne).forEach { ligne ->
                Row(
                    horizontalArrangement = Arrangement.spacedBy(5.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Equal weights with a 1:1 ratio make each cell a square one row-width over
                    // parLigne wide.
                    ligne.forEach { case ->
                        Box(
                            modifier = Modifier
                                .weight(1f)
                                .aspectRatio(1f)
                                .clip(CircleShape)
                                .then(
                                    when (case) {
                                        CasePeriode.TENUE -> Modifier.background(TeintesEpargne.orAnneau)
                                        // The border uses the same circle as the clip, so the ring
                                        // follows the cell's edge.
                                        CasePeriode.EN_COURS -> Modifier.background(couleurs.surface)
                                            .border(2.dp, TeintesEpargne.orAnneau, CircleShape)
                                        CasePeriode.MANQUEE -> Modifier.background(couleurs.sortie.copy(alpha = 0.35f))
                                        CasePeriode.A_VENIR -> Modifier.background(couleurs.ligne)
                                    },
                                ),
                        )
                    }
                    // Une ligne plus courte garde ses cases de même taille.
                    repeat(parLigne - ligne.size) { Spacer(Modifier.weight(1f)) }
                }
            }
        }
        Text(
            text = "Il reste ${formatMontant(objectif.situation.reste, devise)}, avant le " +
                "${TextesEpargne.jourMoisAnnee(cible.fin)}.",
            color = couleurs.attenue,
            fontSize = 13.sp,
        )
    }
}
