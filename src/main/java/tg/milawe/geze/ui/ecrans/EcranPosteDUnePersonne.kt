package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.sp

val NUIT = Color(0xFF17140F)
val NUIT_TEXTE = Color(0xFFEFE6D2)
val OR_VIF = Color(0xFFD8B45E)
val OR_PLEIN = Color(0xFFC9A24B)

// Paires (fond, texte) des pastilles d'avatar.
private val PASTILLES = listOf(
    Color(0xFFF4E3D3) to Color(0xFF7A3E14),
    Color(0xFFD6E4DA) to Color(0xFF1F5A3C),
    Color(0xFFDCE3F0) to Color(0xFF26406E),
    Color(0xFFF0DDE6) to Color(0xFF6E2648),
)

/**
 * Masking the sign bit keeps the index non-negative even for negative hash codes. String.hashCode
 * depends only on the characters, so an id always gets the same pair.
 */
fun pastilleDe(id: String): Pair<Color, Color> =
    PASTILLES[(id.hashCode() and 0x7fffffff) % PASTILLES.size]

/**
 * Avatar rond d'un compte : sa première lettre, sur une pastille dont la couleur
 * est stable pour cet id.
 */
@Composable
fun AvatarPersonne(id: String, nom: String, taille: Dp) {
    val (fond, texte) = pastilleDe(id)
    Box(
        modifier = Modifier.size(taille).clip(CircleShape).background(fond),
        contentAlignment = Alignment.Center,
    ) {
        // A blank or empty name shows "?". The letter is 40% of the diameter, so a 40 dp avatar
        // gets 16 sp text.
        Text(
            nom.trim().take(1).uppercase().ifEmpty { "?" },
            color = texte,
            fontSize = (taille.value * 0.4f).sp,
            fontWeight = FontWeight.ExtraBold,
        )
    }
}
