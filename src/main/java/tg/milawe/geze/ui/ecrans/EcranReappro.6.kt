package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tg.milawe.geze.domain.Devise
import tg.milawe.geze.domain.FicheArticle
import tg.milawe.geze.domain.LigneReappro
import tg.milawe.geze.ui.formatMontant
import tg.milawe.geze.ui.composants.VignetteInitiales
import tg.milawe.geze.ui.theme.GezeTheme

/**
 * Une ligne du catalogue, tapable. Quand l'article est déjà dans la liste,
 * son nom passe en gras et la marque « ajouté » remplace le « + ».
 */
@Composable
private fun LigneCatalogueReappro(
    article: FicheArticle,
    dejaPris: Boolean,
    devise: Devise,
    surAjouter: () -> Unit
) {
    val couleurs = GezeTheme.couleurs
    // Clip comes before clickable so the tap ripple keeps the rounded corners, and padding comes
    // after it so the whole padded row answers the tap.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .clickable(onClick = surAjouter)
            .padding(horizontal = 6.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        VignetteInitiales(article.nom)
        Spacer(Modifier.width(10.dp))
        // Weight 1 gives this column all the width left after the fixed-width parts, which keeps
        // the mark at the right edge; a long name is cut to one line with an ellipsis.
        Column(modifier = Modifier.weight(1f)) {
            Text(article.nom, color = couleurs.encre, fontSize = 13.5.sp,
                 fontWeight = if (dejaPris) FontWeight.Bold else FontWeight.Normal,
                 maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(buildString {
                // A negative stock shows « à compter » instead of a number, while zero still shows
                // « en stock : 0 ». Both cases take the sortie colour, since that test is stock <=
                // 0.
                append(if (article.stock < 0) "à compter" else "en stock : ${article.stock}")
                // Le prix d'achat de l'article, s'il est connu.
                article.prixAchat?.let { append(" · payé ${formatMontant(it, devise)}") }
            }, color = if (article.stock <= 0) couleurs.sortie else couleurs.attenue,
               fontSize = 11.sp)
        }
        Spacer(Modifier.width(8.dp))
        // Une marque : « + » pour ajouter, « ajouté » si l'article est déjà dans la liste.
        Text(if (dejaPris) "ajouté" else "+",
             color = if (dejaPris) couleurs.attenue else couleurs.or,
             fontSize = if (dejaPris) 11.sp else 20.sp, fontWeight = FontWeight.Bold)
    }
}
