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
import tg.milawe.geze.ui.AccueilEtat
import tg.milawe.geze.ui.formatMontant
import tg.milawe.geze.ui.heureDe
import tg.milawe.geze.ui.composants.BadgeDette
import tg.milawe.geze.ui.composants.IcCategorie
import tg.milawe.geze.ui.composants.IcPersonne
import tg.milawe.geze.ui.composants.IlEngin
import tg.milawe.geze.ui.composants.surbrillanceNouveaute
import tg.milawe.geze.ui.theme.GezeTheme

/**
 * Tabular figures give every digit the same width, so amounts line up from one row to the next.
 */
private val chiffresTabulaires = TextStyle(fontFeatureSettings = "tnum")

@Composable
private fun LigneOperation(op: Operation, etat: AccueilEtat, lignesNeuves: Set<String>, onClic: () -> Unit) {
    val couleurs = GezeTheme.couleurs
    val isIn = op.type == TypeOperation.ENTREE
    val coul = if (isIn) couleurs.entree else couleurs.sortie
    // Résumé de passage (transport) associé à l'opération, s'il existe.
    val visuelPassage = etat.passagesParOperation[op.id]
    val sousTitre = buildString {
        append(heureDe(op.dateMillis))
        val catNom = op.categorieId?.let { etat.nomsCat[it] }
        val persNom = op.personneId?.let { etat.nomsPersonnes[it] }
        when {
            visuelPassage != null -> { append(" · "); append(visuelPassage.titre); append(" · "); append(visuelPassage.duree) }
            catNom != null -> { append(" · "); append(catNom) }
            persNom != null -> { append(" · "); append(persNom) }
        }
    }

    // This is the typographic minus sign, not a hyphen, so it roughly matches the width of the
    // plus.
    val signe = if (isIn) "+" else "−"
    // Modifier order matters: clip comes first so the click ripple and the surface background stay
    // inside the rounded corners, and the inner padding comes last so the content is inset within
    // the highlighted area.
    Row(
        modifier = Modifier
            .padding(horizontal = 16.dp, vertical = 4.dp)
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .clickable { onClic() }
            .background(couleurs.surface)
            .surbrillanceNouveaute(op.id, lignesNeuves)
            .padding(horizontal = 11.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Pastille ronde (engin de transport, icône de catégorie, personne, sinon signe +/−).
        Box(
            modifier = Modifier
                .size(42.dp)
                .clip(CircleShape)
                .background(coul.copy(alpha = 0.15f)), // Fond doux teinté de la couleur contextuelle
            contentAlignment = Alignment.Center
        ) {
            // The category icon is used only when no passage exists, and it falls back the same
            // way as the subtitle.
            val catIcone = op.categorieId?.let { etat.iconesCat[it] }
            if (visuelPassage != null) {
                IlEngin(visuelPassage.icone, 28.dp) // L'engin de transport remplace icône catégorie / signe
            } else if (catIcone != null) {
                IcCategorie(catIcone, modifier = Modifier.size(22.dp), coul)
            } else if (op.personneId != null) {
                IcPersonne(modifier = Modifier.size(21.dp), coul)
            } else {
                Text(signe, color = coul, fontSize = 18.sp, fontWeight = FontWeight.ExtraBold)
            }
        }
        Spacer(Modifier.width(11.dp))
        // The weight takes all leftover width, so the amount on the right keeps its full size and
        // the title is the one that gets truncated.
        Column(Modifier.weight(1f)) {
            // Une ligne tient sur UNE seule ligne : au-delà c'est tronqué (…) au lieu d'être coupé.
            val designationAffichee = op.designation ?: (if (isIn) "Entrée" else "Sortie")
            Text(
                text = designationAffichee,
                color = couleurs.encre,
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = sousTitre,
                    color = couleurs.attenue,
                    fontSize = 11.sp
                )
                // The debt badge appears only on operations that have a debt role.
                if (op.roleDette != null) {
                    Spacer(Modifier.width(6.dp))
                    BadgeDette(op.roleDette, op.type, coul)
                }
            }
        }
        Spacer(Modifier.width(8.dp))
        val sep = formatMontant(op.montant, etat.devise)
        Text(text = signe + sep, color = coul, fontSize = 15.sp, fontWeight = FontWeight.Bold, style = chiffresTabulaires)
    }
}
