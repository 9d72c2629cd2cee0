/*
 * Draws a full-width alert banner in Compose: a rounded strip filled with a left-to-right gradient
 * from the tone's light colour to its dark one. The strip holds an icon badge, a title with an
 * optional subtitle, and an optional white action pill. TonAlerte supplies both gradient colours,
 * and its dark colour is reused for the pill's text. Only one target handles clicks: when surClic
 * is set the whole strip takes them and surAction is ignored; otherwise the pill handles
 * surAction.
 */
package tg.milawe.geze.ui.composants

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Ton d'une bannière d'alerte : le dégradé va de [clair] à [sombre]. */
enum class TonAlerte(val clair: Color, val sombre: Color) {
    ALARME(Color(0xFFC4553B), Color(0xFF8E3F2C)),
    PREVIENT(Color(0xFFD9A441), Color(0xFFA67F2E)),
}

/** Bannière d'alerte — ton modifiable, sous-titre et action optionnels. */
@Composable
fun BanniereAlerte(
    titre: String,
    modifier: Modifier = Modifier,
    sousTitre: String? = null,
    action: String? = null,
    surAction: (() -> Unit)? = null,
    surClic: (() -> Unit)? = null,
    ton: TonAlerte = TonAlerte.ALARME,
    marge: Dp = 16.dp,
) {
    // Modifier order matters here. The outer padding comes before the clip, so marge stays outside
    // the rounded gradient. The click modifier sits after the clip and before the inner padding,
    // so the clickable area matches the coloured shape, padding included. The click is labelled
    // with action, or with titre when action is null.
    Row(
        modifier.padding(horizontal = marge, vertical = 6.dp).fillMaxWidth().clip(RoundedCornerShape(ARRONDI_BLOC)).background(Brush.horizontalGradient(listOf(ton.clair, ton.sombre))).then(if (surClic != null) Modifier.clicNomme(action ?: titre) { surClic() } else Modifier).padding(horizontal = 12.dp, vertical = 11.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(Modifier.size(34.dp).clip(RoundedCornerShape(10.dp)).background(Color.White.copy(alpha = 0.18f)), contentAlignment = Alignment.Center) {
            IcAlerte(Modifier.size(19.dp), Color.White)
        }
        Spacer(Modifier.width(11.dp))
        // weight(1f) gives the text column all the width left after the badge and the pill, which
        // pushes the pill to the right edge.
        Column(Modifier.weight(1f)) {
            Text(titre, color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            if (sousTitre != null) Text(sousTitre, color = Color.White.copy(alpha = 0.88f), fontSize = 11.sp, lineHeight = 15.sp)
        }
        // The pill appears whenever action is non-null, even without surAction; in that case it is
        // shown but does nothing when tapped.
        if (action != null) {
            Spacer(Modifier.width(8.dp))
            Box(
                // Le bouton n'est cliquable que si la bannière entière ne l'est pas.
                Modifier.clip(RoundedCornerShape(10.dp)).background(Color.White).then(if (surAction != null && surClic == null) Modifier.clicNomme(action) { surAction() } else Modifier).padding(horizontal = 14.dp, vertical = 8.dp),
                contentAlignment = Alignment.Center,
            ) {
                Text(action, color = ton.sombre, fontSize = 13.sp, fontWeight = FontWeight.Bold)
            }
        }
    }
}

/** Arrondi standard des blocs. */
val ARRONDI_BLOC = 14.dp
