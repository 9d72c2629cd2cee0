package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tg.milawe.geze.domain.Operation
import tg.milawe.geze.domain.TypeOperation
import tg.milawe.geze.ui.HistoriqueEtat
import tg.milawe.geze.ui.composants.BadgeDette
import tg.milawe.geze.ui.composants.IcCategorie
import tg.milawe.geze.ui.composants.IcPersonne
import tg.milawe.geze.ui.composants.IlEngin
import tg.milawe.geze.ui.composants.MasqueFentes
import tg.milawe.geze.ui.composants.surbrillanceNouveaute
import tg.milawe.geze.ui.theme.GezeTheme
import tg.milawe.geze.ui.fentesPour
import tg.milawe.geze.ui.formatMontant
import tg.milawe.geze.ui.heureDe

/** Chiffres alignés. */
private val ChiffresTab = TextStyle(fontFeatureSettings = "tnum")

@Composable
private fun LigneResultat(
    operation: Operation,
    etat: HistoriqueEtat,
    lignesNeuves: Set<String>,
    nomCompte: String,
    sousTitre: String?,
    onClic: () -> Unit,
) {
    val couleurs = GezeTheme.couleurs
    val entree = operation.type === TypeOperation.ENTREE
    val couleur = if (entree) couleurs.entree else couleurs.sortie
    // Order matters: the outer padding spaces the cards, the clip comes before the click and the
    // highlight so both stay inside the rounded corners, and the last padding insets the content.
    Row(
        modifier = Modifier
            .padding(horizontal = 16.dp, vertical = 4.dp) // 8 dp entre deux cartes
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .clickable { onClic() } // toute la carte est cliquable
            .background(couleurs.surface)
            .surbrillanceNouveaute(operation.id, lignesNeuves)
            .padding(horizontal = 11.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // pictogramme — engin / sinon icône de catégorie / sinon personne / sinon signe +/−
        Box(
            modifier = Modifier.size(42.dp).clip(CircleShape).background(couleur.copy(alpha = 0.15f)),
            contentAlignment = Alignment.Center,
        ) {
            // A category id with no entry in iconesCat gives null, so the choice falls through to
            // the next case.
            val iconeCat = operation.categorieId?.let { etat.iconesCat[it] }
            val psg = etat.passagesParOperation[operation.id]
            // Priority is passage, then category, then person, then the plain sign. The first
            // match wins even when several apply.
            when {
                psg != null -> IlEngin(psg.icone, 28.dp)
                iconeCat != null -> IcCategorie(iconeCat, Modifier.size(22.dp), couleur)
                operation.personneId != null -> IcPersonne(Modifier.size(21.dp), couleur)
                else -> Text(if (entree) "+" else "−", color = couleur, fontSize = 18.sp, fontWeight = FontWeight.ExtraBold)
            }
        }
        Spacer(Modifier.width(11.dp))
        // Takes all the width left over, so the amount column keeps its natural width and is never
        // squeezed.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = operation.designation ?: if (entree) "Entrée" else "Sortie",
                color = couleurs.encre, fontSize = 15.sp, fontWeight = FontWeight.Bold,
                overflow = TextOverflow.Ellipsis, maxLines = 1,
            )
            // Skipped entirely when there is neither subtitle nor debt role, so no empty row adds
            // height.
            if (sousTitre != null || operation.roleDette != null) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    sousTitre?.let {
                        // fill = false lets the subtitle shrink and ellipsize so the badge stays
                        // visible, without stretching when the text is short.
                        Text(
                            it, modifier = Modifier.weight(1f, fill = false),
                            color = couleurs.attenue, fontSize = 11.sp, overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                        )
                    }
                    operation.roleDette?.let { role ->
                        if (sousTitre != null) Spacer(Modifier.width(6.dp))
                        BadgeDette(role, operation.type, couleur)
                    }
                }
            }
        }
        Spacer(Modifier.width(8.dp))
        Column(horizontalAlignment = Alignment.End) {
            // When masked, no digits are shown. The slot count still comes from the amount and the
            // currency.
            if (etat.masque) MasqueFentes(couleur, 14.dp, fentesPour(operation.montant, etat.devise))
            else Text(
                "${if (entree) "+" else "−"}${formatMontant(operation.montant, etat.devise)}",
                color = couleur, fontSize = 15.sp, fontWeight = FontWeight.Bold, maxLines = 1,
                style = ChiffresTab,
            )
            Text(
                heureDe(operation.dateMillis),
                modifier = Modifier.padding(top = 1.dp), color = couleurs.attenue, fontSize = 10.5.sp,
                maxLines = 1, style = ChiffresTab,
            )
        }
    }
}
