package tg.milawe.geze.ui.composants

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import tg.milawe.geze.domain.RoleDette
import tg.milawe.geze.domain.TypeOperation

/** Petite étiquette en capitales : liseré et texte de [couleur], ou pleine couleur si [plein]. */
@Composable
fun Badge(texte: String, couleur: Color, plein: Boolean = false) {
    val forme = RoundedCornerShape(5.dp)
    Text(
        texte,
        modifier = Modifier
            .clip(forme)
            .background(if (plein) couleur else couleur.copy(alpha = 0.12f))
            .border(1.dp, couleur.copy(alpha = if (plein) 1f else 0.5f), forme)
            .padding(horizontal = 6.dp, vertical = 2.dp),
        color = if (plein) Color.White else couleur,
        fontSize = 9.5.sp,
        fontWeight = FontWeight.Bold,
        letterSpacing = 0.6.sp,
        maxLines = 1,
    )
}

/** Le nom du compte d'une dette, en étiquette discrète. */
@Composable
fun BadgeCompte(nom: String, couleurTexte: Color, couleurFond: Color) {
    Text(
        nom,
        modifier = Modifier
            .clip(RoundedCornerShape(99.dp))
            .background(couleurFond)
            .padding(horizontal = 8.dp, vertical = 2.dp),
        color = couleurTexte,
        fontSize = 10.5.sp,
        fontWeight = FontWeight.SemiBold,
        maxLines = 1,
    )
}

/** Le rôle d'une opération dans une dette : prêt accordé, emprunt reçu ou remboursement. */
@Composable
fun BadgeDette(role: RoleDette, type: TypeOperation, couleur: Color) {
    Badge(
        when {
            role == RoleDette.REMBOURSEMENT -> "REMBOURSEMENT"
            type == TypeOperation.SORTIE -> "PRÊT"
            else -> "EMPRUNT"
        },
        couleur,
    )
}
