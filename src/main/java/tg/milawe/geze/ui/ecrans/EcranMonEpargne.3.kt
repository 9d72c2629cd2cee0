package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tg.milawe.geze.domain.Devise
import tg.milawe.geze.domain.Objectif
import tg.milawe.geze.ui.FicheObjectif
import tg.milawe.geze.ui.TextesEpargne
import tg.milawe.geze.ui.formatMontant
import tg.milawe.geze.ui.composants.AnneauEpargne
import tg.milawe.geze.ui.composants.IcPlus
import tg.milawe.geze.ui.composants.TeintesEpargne
import tg.milawe.geze.ui.composants.VisageObjectif
import tg.milawe.geze.ui.composants.clicNomme
import tg.milawe.geze.ui.composants.fondDeDessin
import tg.milawe.geze.ui.theme.GezeColors

// Rangée défilante des objectifs d'épargne, suivie de la carte pointillée « + Un objectif ».
// Taper un objectif le transmet à onObjectif ; taper la carte pointillée appelle onAjout.
@Composable
private fun BoxWithConstraintsScope.RangeeEpargneAccueilContenu(
    objectifs: List<FicheObjectif>,
    c: GezeColors,
    onAjout: () -> Unit,
    onObjectif: (Objectif) -> Unit,
    teintes: TeintesEpargne,
    photos: Map<String, ImageBitmap?>,
    devise: Devise
) {
    // Trois vignettes visibles sur la largeur dispo (marges 2 × 16 dp, 2 intervalles de 8 dp).
    val vignette = (maxWidth - 32.dp - 16.dp) / 3f

    // The scroll comes before the padding, so the 16 dp margins scroll with the cards instead of
    // staying fixed. With maxWidth = 360 dp, each card is (360 − 48) / 3 = 104 dp wide.
    Row(
        // Vignettes et carte pointillée alignées en haut ; la hauteur intrinsèque max
        // donne à toutes la même hauteur (fillMaxHeight).
        modifier = Modifier
            .horizontalScroll(rememberScrollState())
            .height(IntrinsicSize.Max)
            .padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top
    ) {
        // On an empty list, only the dashed card is drawn, at the left margin.
        objectifs.forEach { fiche ->
            val objectif = fiche.objectif
            // Clip comes before background so the fill follows the 16 dp corners. clicNomme comes
            // before padding, so the padded area is included too.
            Column(
                Modifier
                    .width(vignette)
                    .fillMaxHeight()
                    .clip(RoundedCornerShape(16.dp))
                    .border(1.dp, c.ligne, RoundedCornerShape(16.dp))
                    .background(c.surface)
                    .clicNomme(objectif.nom) { onObjectif(objectif) }
                    .padding(horizontal = 10.dp, vertical = 12.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The 64 dp ring matches the 64 dp disc on the dashed card, so both rows of
                // content start at the same size.
                AnneauEpargne(fiche.part, 64.dp, 7.dp, teintes.piste, c.fondClair) {
                    // photos[...] gives null both when the key is absent and when the stored value
                    // is null. VisageObjectif gets that null as is.
                    VisageObjectif(
                        objectif.dessin, photos[objectif.photo], 34.dp,
                        50.dp
                    )
                }
                // Nom, montant mis de côté, puis la série ou la cible.
                Column(
                    verticalArrangement = Arrangement.spacedBy(1.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // No maxLines is set, so a long name wraps. IntrinsicSize.Max then stretches
                    // every card to the tallest one.
                    Text(
                        text = objectif.nom,
                        color = c.encre,
                        fontSize = 13.5.sp,
                        fontWeight = FontWeight.ExtraBold,
                        textAlign = TextAlign.Center,
                        lineHeight = 17.sp
                    )
                    // "tnum" asks for tabular figures, so amounts on neighbouring cards keep
                    // equal-width digits.
                    Text(
                        text = formatMontant(fiche.situation.deCote, devise),
                        color = c.encre2,
                        fontSize = 12.sp,
                        style = TextStyle(fontFeatureSettings = "tnum")
                    )
                    // Sans texte de série, on affiche la somme visée.
                    Text(
                        text = (TextesEpargne.serie(objectif.rythme, fiche.situation.serie)
                            ?: "sur " + formatMontant(objectif.cible, devise)),
                        color = c.attenue,
                        fontSize = 11.5.sp,
                        textAlign = TextAlign.Center,
                        lineHeight = 15.sp
                    )
                }
            }
        }

        // + Un objectif (pointillé)
        Column(
            Modifier
                .width(vignette)
                .fillMaxHeight()
                .clip(RoundedCornerShape(16.dp))
                // Même largeur et même rayon que la vignette voisine, seul le trait change.
                .bordPointille(
                    if (c.sombre) c.ligne else Color(0xFFD9CFB6), rayon = 16.dp
                )
                .clicNomme(nom = "Un objectif") { onAjout() }
                .padding(horizontal = 10.dp, vertical = 12.dp),
            // Le bloc (disque 64 dp + libellé) est centré verticalement dans la carte.
            verticalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterVertically),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The same 64 dp as the ring, so the plus disc sits like an objective's face.
            Box(
                Modifier
                    .size(64.dp)
                    .clip(CircleShape)
                    .background(fondDeDessin()),
                contentAlignment = Alignment.Center
            ) { IcPlus(Modifier.size(24.dp), teintes.orTexte) }
            // Same size and weight as the objective names, so the dashed card reads as one more
            // item in the row.
            Text("Un objectif", color = teintes.orTexte, fontSize = 13.5.sp, fontWeight = FontWeight.ExtraBold)
        }
    }
}
