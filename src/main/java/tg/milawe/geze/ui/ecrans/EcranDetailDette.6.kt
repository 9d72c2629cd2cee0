package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tg.milawe.geze.ui.theme.GezeTheme

/**
 * Question à deux réponses affichée en ligne dans une carte arrondie : « Annuler » à gauche,
 * la confirmation à droite, dans les couleurs fournies par l'appelant.
 */
@Composable private fun Confirmation(
    question: String, oui: String, couleurOui: Color, texteOui: Color,
    fond: Color, encreQuestion: Color, surNon: () -> Unit, surOui: () -> Unit,
) {
    // Only the cancel button reads theme colours. The confirm button and the question use only
    // caller-supplied colours.
    val couleurs = GezeTheme.couleurs
    // Clip comes before background so the fill takes the rounded corners, and padding comes after
    // it so the fill covers the padded area too.
    Column(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)).background(fond).padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start,
    ) {
        Text(question, fontSize = 13.5.sp, fontWeight = FontWeight.SemiBold, color = encreQuestion, lineHeight = 19.sp)
        // Both buttons get weight 1f, so they split the width evenly. Height is only a 44dp
        // minimum, so a label that wraps makes its box taller, and the boxes then line up at the
        // top.
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            // Annuler discret (cadre, couleur d'encre moyenne)
            Box(
                Modifier.weight(1f).heightIn(min = 44.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .border(1.5.dp, couleurs.ligne, RoundedCornerShape(12.dp))
                    .clickable(onClick = surNon),
                contentAlignment = Alignment.Center,
            ) { Text("Annuler", fontSize = 14.sp, fontWeight = FontWeight.Bold, color = couleurs.encre2) }
            // Confirmer (couleur fournie par l'appelant)
            Box(
                Modifier.weight(1f).heightIn(min = 44.dp)
                    .clip(RoundedCornerShape(12.dp)).background(couleurOui)
                    .clickable(onClick = surOui),
                contentAlignment = Alignment.Center,
            ) { Text(oui, fontSize = 14.sp, fontWeight = FontWeight.Bold, color = texteOui) }
        }
    }
}
