package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tg.milawe.geze.ui.composants.clicNomme
import tg.milawe.geze.ui.composants.IcRetour

// Bandeau du haut de la page d'une personne : un titre, un sous-titre et un
// bouton retour facultatif.

private val NUIT = Color(0xFF17140F)
private val NUIT_TEXTE = Color(0xFFEFE6D2)

/**
 * Dark top band with a title, a subtitle and an optional back button.
 */
@Composable
fun BandeauPoste(titre: String, sous: String, surRetour: (() -> Unit)? = null) {
  // The background comes before statusBarsPadding, so the dark band also fills the area behind the
  // status bar; the inner padding applies only below that inset.
  Row(
    Modifier
      .fillMaxWidth()
      .background(NUIT)
      .statusBarsPadding()
      .padding(start = 18.dp, end = 18.dp, top = 20.dp, bottom = 16.dp),
    verticalAlignment = Alignment.CenterVertically,
  ) {
    // With no callback, neither the button nor its 12 dp gap is drawn, so the title starts right
    // at the 18 dp start padding.
    if (surRetour != null) {
      // Retour : pastille ronde bordée, portant l'icône de retour.
      Box(
        Modifier
          .size(36.dp)
          .clip(CircleShape)
          .border(1.dp, NUIT_TEXTE.copy(alpha = .25f), CircleShape)
          .clicNomme("Retour", onClick = { surRetour() }),
        contentAlignment = Alignment.Center,
      ) {
        IcRetour(Modifier.size(16.dp), NUIT_TEXTE)
      }
      Spacer(Modifier.width(12.dp))
    }
    Column {
      Text(
        titre, color = NUIT_TEXTE, fontSize = 22.sp,
        fontFamily = FontFamily.Serif, fontWeight = FontWeight.Bold,
      )
      Spacer(Modifier.height(2.dp))
      // The subtitle uses the same text color at 72% opacity.
      Text(sous, color = NUIT_TEXTE.copy(alpha = .72f), fontSize = 12.5.sp)
    }
  }
}
