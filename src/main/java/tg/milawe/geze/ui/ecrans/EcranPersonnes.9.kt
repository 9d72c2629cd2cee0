package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tg.milawe.geze.domain.Devise
import tg.milawe.geze.domain.Operation
import tg.milawe.geze.domain.RoleDette
import tg.milawe.geze.domain.TypeOperation
import tg.milawe.geze.ui.formatMontant
import tg.milawe.geze.ui.jourMois
import tg.milawe.geze.ui.theme.GezeTheme
import tg.milawe.geze.ui.versDateLocale

/** Style maison des chiffres : espacement tabulaire, taille par défaut. */
private val CHIFFRES = TextStyle(fontFeatureSettings = "tnum")

/** Une figure : étiquette discrète et montant bien lisible. */
@Composable
private fun Chiffre(
    titre: String,
    valeur: String,
    couleur: Color,
    modifier: Modifier,
) {
    val c = GezeTheme.couleurs
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(14.dp))
            .border(1.dp, c.ligne, RoundedCornerShape(14.dp))
            .padding(horizontal = 12.dp, vertical = 10.dp),
        verticalArrangement = Arrangement.spacedBy(2.dp),
    ) {
        Text(titre, color = c.attenue, fontSize = 12.sp)
        Text(
            valeur,
            color = couleur,
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
            style = CHIFFRES,
        )
    }
}

@Composable
private fun LigneOperationPersonne(
    op: Operation,
    devise: Devise,
    categorie: String?,
    nom: String,
) {
    val c = GezeTheme.couleurs
    val entree = op.type == TypeOperation.ENTREE
    // Any role other than CREATION counts as a repayment. With no role, a blank designation falls
    // back to the category, then to the plain direction word.
    val libelle = when (op.roleDette) {
        RoleDette.CREATION -> if (entree) "$nom m'a prêté" else "Prêt à $nom"
        // Hors dette : la vraie désignation saisie, ou repli sur la catégorie / le type.
        null -> op.designation?.takeIf { it.isNotBlank() }
            ?: categorie ?: if (entree) "Entrée" else "Sortie"
        else -> if (entree) "$nom a rendu" else "Rendu à $nom"
    }

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 11.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The fixed width keeps dates aligned from row to row.
        Text(
            jourMois(op.dateMillis.versDateLocale()),
            color = c.attenue,
            fontSize = 12.5.sp,
            modifier = Modifier.width(52.dp),
        )
        // weight(1f) leaves the amount its full width and gives the label what remains, so a long
        // label is cut to one line rather than pushing the amount out.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(1.dp),
        ) {
            Text(
                libelle,
                color = c.encre,
                fontSize = 14.5.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
            )
            // Catégorie affichée sous le libellé dès qu'elle existe.
            if (categorie != null) {
                Text(categorie, color = c.attenue, fontSize = 12.sp)
            }
        }
        // The sign is the true minus character, not a hyphen. Only entries get the entree colour;
        // outflows keep the ink colour.
        Text(
            (if (entree) "+" else "−") + op.montant.formatMontant(devise),
            color = if (entree) c.entree else c.encre,
            fontSize = 14.5.sp,
            fontWeight = FontWeight.Bold,
            style = CHIFFRES,
        )
    }
    // The divider is emitted beside the Row, not inside it, so it only sits under the line when
    // the caller stacks items in a Column.
    Box(
        Modifier.fillMaxWidth().height(1.dp).background(c.ligne),
    )
}
