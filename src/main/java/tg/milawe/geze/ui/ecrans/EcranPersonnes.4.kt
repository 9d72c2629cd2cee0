package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import kotlin.Pair
import kotlin.math.abs
import kotlin.to
import tg.milawe.geze.domain.Devise
import tg.milawe.geze.domain.FichePersonne
import tg.milawe.geze.ui.formatMontant
import tg.milawe.geze.ui.theme.GezeTheme

// Chiffres à chasse fixe pour aligner les montants
private val CHIFFRES = TextStyle(fontFeatureSettings = "tnum")

// --- repère : titre coloré et montant --------------------------------------

@Composable
private fun Repere(titre: String, montant: Long, couleur: Color, devise: Devise, modifier: Modifier) {
    val couleurs = GezeTheme.couleurs
    Column(
        modifier
            .clip(RoundedCornerShape(14.dp))
            .background(couleurs.fond2)
            .padding(horizontal = 14.dp, vertical = 10.dp),
        verticalArrangement = Arrangement.spacedBy(2.dp),
    ) {
        Text(
            titre, color = couleur, fontSize = 11.5.sp,
            fontWeight = FontWeight.Bold, letterSpacing = 1.2.sp,
        )
        Text(
            formatMontant(montant, devise), color = couleurs.encre, fontSize = 17.sp,
            fontWeight = FontWeight.Bold, style = CHIFFRES,
        )
    }
}

// --- avatar aux initiales (couleur stable par nom) -------------------------

@Composable
private fun AvatarInitiales(nom: String, taille: Dp) {
    val couleurs = GezeTheme.couleurs
    val teintes = listOf(
        couleurs.or to Color(0x2EA67F2E),
        couleurs.entree to Color(0x261F7A50),
        couleurs.sortie to Color(0x24A5482F),
    )
    // Masking the sign bit keeps the index non-negative even when hashCode() is negative, so a
    // given name always gets the same tint.
    val (encre, fond) = teintes[(nom.hashCode() and 0x7FFFFFFF) % teintes.size]
    Box(
        Modifier.size(taille).clip(CircleShape).background(fond),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            initialesDe(nom),
            color = encre,
            fontSize = (taille.value * 0.34f).sp,
            fontWeight = FontWeight.Bold,
        )
    }
}

// « Maman » seul donne « M » ; sinon le titre de parenté en tête est retiré,
// puis on prend l'initiale du premier mot et celle du second s'il dépasse 3 lettres.
fun initialesDe(nom: String): String {
    // Trimming first lets the ^ anchor see a leading title, and a blank name ends up as "?".
    val nomNet = nom.trim()
    return if (nomNet.equals("Maman", true)) "M" else {
        // The title is removed only when followed by a space, and only once: "Tata Ama Mensah"
        // gives "AM", and "Tonton Kodjo Ali" gives "K" because "Ali" has only 3 letters.
        nomNet.replace(Regex("^(Tonton|Tata|Maman|Papa) ", RegexOption.IGNORE_CASE), "")
            .split(' ')
            .filter { it.isNotBlank() }
            .let { mots ->
                if (mots.isEmpty()) "?"
                else listOfNotNull(mots[0].take(1), mots.getOrNull(1)?.takeIf { it.length > 3 }?.take(1))
                    .joinToString("").uppercase()
            }
    }
}

private fun duCourt(f: FichePersonne, devise: Devise): Pair<String, String> {
    // A zero balance falls into the else branches and shows "−" with "je lui dois".
    val signe = if (f.du > 0) "+" else "−"
    // abs() drops the stored sign so that only the prefix sign is shown.
    return "$signe${formatMontant(abs(f.du), devise)}" to
        if (f.du > 0) "me doit" else "je lui dois"
}
