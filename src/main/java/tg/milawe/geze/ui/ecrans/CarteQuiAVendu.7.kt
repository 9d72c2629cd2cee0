package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tg.milawe.geze.domain.VendeurDeLaPeriode
import tg.milawe.geze.ui.initiales
import tg.milawe.geze.ui.theme.GezeTheme

// Round badge with the person's initials; `point` adds a small dot at the bottom-end corner.
@Composable
private fun RondPersonne(
    periode: VendeurDeLaPeriode,
    personne: CouleursPersonne,
    taille: Int,
    point: Boolean,
) {
    Box(contentAlignment = Alignment.TopStart) {
        Box(
            modifier = Modifier
                .size(taille.dp)
                .clip(CircleShape)
                .background(personne.rond),
            contentAlignment = Alignment.Center,
        ) {
            // Initials scale with the badge. For example, taille 40 gives 14.4sp. Being sp, they
            // also follow the user's font scale while the circle stays in dp.
            Text(
                text = periode.nom.initiales(),
                color = personne.texte,
                fontSize = (taille * 0.36f).sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
            )
        }
        // The dot is a ring. A 14dp circle in `cadre` is padded by 2.5dp, and a 9dp circle in
        // `trait` is drawn inside it. The 2dp offset moves it past the badge's bottom-end edge
        // without changing the layout size, so it can overflow.
        if (point) {
            Box(
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .offset(x = 2.dp, y = 2.dp)
                    .size(14.dp)
                    .clip(CircleShape)
                    .background(personne.cadre)
                    .padding(2.5.dp)
                    .clip(CircleShape)
                    .background(personne.trait),
            )
        }
    }
}

/** Bouton à bordure. */
@Composable
private fun BoutonCarte(
    texte: String,
    modifier: Modifier = Modifier,
    taille: Float = 14f,
    hauteur: Int = 40,
    surClic: () -> Unit,
) {
    val couleurs = GezeTheme.couleurs
    // Clip and border share one radius so the ripple matches the outline. Heights under 40 get
    // tighter corners and padding.
    Box(
        modifier = modifier
            .heightIn(min = hauteur.dp)
            .clip(RoundedCornerShape(if (hauteur < 40) 10.dp else 12.dp))
            .border(
                1.5.dp, couleurs.ligne,
                RoundedCornerShape(if (hauteur < 40) 10.dp else 12.dp),
            )
            .clickable(onClick = surClic)
            .padding(horizontal = if (hauteur < 40) 10.dp else 14.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(texte, color = couleurs.encre2, fontSize = taille.sp, fontWeight = FontWeight.Bold, maxLines = 1)
    }
}
