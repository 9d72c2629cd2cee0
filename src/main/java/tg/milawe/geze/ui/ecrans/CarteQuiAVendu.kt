package tg.milawe.geze.ui.ecrans

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import tg.milawe.geze.domain.TeinteEquipe
import tg.milawe.geze.ui.theme.GezeTheme

/** Couleurs d'écriture de la carte et or de mise en avant. */
private val ECRIT = Color.White
private val ECRIT_DOUX = Color.White.copy(alpha = 0.76f)
private val OR_CHOISI = Color(0xFFD8B45E)

/** L'identité de TEINTE d'une équipe : la palette d'une personne vient de
 *  la clé [TeinteEquipe], toutes partageant le même voile blanc translucide
 *  et une écriture blanche. */
fun couleursDe(t: TeinteEquipe): CouleursPersonne {
    // Only the two hues differ between teams; this overlay and the white are the same for all.
    val voile = Color.White.copy(alpha = 0.2f)
    // Used as an expression with no else branch, so a new TeinteEquipe entry will not compile
    // until it gets a palette here.
    return when (t) {
        // In every row the fourth colour is a darker shade of the first.
        TeinteEquipe.BLEU -> CouleursPersonne(Color(0xFF5B8FD0), voile, Color.White, Color(0xFF2F5F9E))
        TeinteEquipe.VERT -> CouleursPersonne(Color(0xFF3FA877), voile, Color.White, Color(0xFF1F7A50))
        TeinteEquipe.TERRE -> CouleursPersonne(Color(0xFFC8694B), voile, Color.White, Color(0xFFA5482F))
        TeinteEquipe.VIOLET -> CouleursPersonne(Color(0xFF8E6CC8), voile, Color.White, Color(0xFF6B4FA6))
        TeinteEquipe.GRIS -> CouleursPersonne(Color(0xFF8C8577), voile, Color.White, Color(0xFF5E584D))
    }
}

/** L'EN-TÊTE d'une sous-section — organise, ne gêne pas. */
@Composable
fun TitreSectionVentes(texte: String, modifier: Modifier = Modifier) = Text(
    text = texte,
    modifier = modifier,
    color = GezeTheme.couleurs.attenue,
    fontSize = 12.sp,
    fontWeight = FontWeight.Bold,
    letterSpacing = 1.44.sp,
    lineHeight = 15.sp,
    maxLines = 1,
)
