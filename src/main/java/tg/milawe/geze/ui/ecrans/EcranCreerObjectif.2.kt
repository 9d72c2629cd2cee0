package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tg.milawe.geze.domain.Rythme
import tg.milawe.geze.ui.BrouillonObjectif
import tg.milawe.geze.ui.QuandObjectif
import tg.milawe.geze.ui.TextesEpargne
import tg.milawe.geze.ui.avecObjet
import tg.milawe.geze.ui.avecQuand
import tg.milawe.geze.ui.composants.DESSINS_OBJECTIFS
import tg.milawe.geze.ui.composants.ListeDeroulante
import tg.milawe.geze.ui.composants.OptionDeroulante
import tg.milawe.geze.ui.composants.VisageObjectif
import tg.milawe.geze.ui.composants.fondDeDessin
import tg.milawe.geze.ui.theme.GezeTheme

private fun lireEtape(etape: MutableIntState): Int = etape.intValue

private fun calendrierOuvert(calendrier: MutableState<Boolean>): Boolean = calendrier.value

private fun setCalendrierOuvert(calendrier: MutableState<Boolean>, ouvert: Boolean) {
    calendrier.value = ouvert
}

/** Retour : à la première étape on quitte l'écran, sinon on recule d'une étape. */
private fun surRetour(quitter: () -> Unit, etape: MutableIntState) {
    // Step 1 is the lowest step, so Back leaves the screen instead of going to step 0.
    if (lireEtape(etape) == 1) {
        quitter()
    } else {
        setEtape(etape, lireEtape(etape) - 1)
    }
}

/** Le choix «date» ouvre le calendrier ; les autres choix s'appliquent tout de suite au brouillon. */
private fun surChoisirQuand(
    changer: ((BrouillonObjectif) -> BrouillonObjectif) -> Unit,
    calendrier: MutableState<Boolean>,
    q: QuandObjectif,
) {
    // DATE does not touch the draft here. It only opens the calendar.
    if (q == QuandObjectif.DATE) {
        setCalendrierOuvert(calendrier, true)
    } else {
        changer { avecQuand(it, q) }
    }
}

/** Suivant : rien ne bouge tant qu'il y a une erreur ; après la dernière étape on termine. */
private fun surSuivant(erreur: String?, terminer: () -> Unit, etape: MutableIntState) {
    // Any non-null error blocks, even an empty string.
    if (erreur == null) {
        // Steps run from 1 to 4. At step 4, Next calls terminer instead of moving to a step 5.
        if (lireEtape(etape) < 4) {
            setEtape(etape, lireEtape(etape) + 1)
        } else {
            terminer()
        }
    }
}

@Composable
private fun TitreEtape(texte: String) {
    Text(
        text = texte,
        color = GezeTheme.couleurs.encre,
        fontSize = 24.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = FontFamily.Serif,
        lineHeight = 30.sp,
    )
}
/** Cercle sur fond de dessin, avec l'illustration ou la photo au milieu. */
@Composable
private fun RondObjet(clé: String, photo: ImageBitmap?, taille: Dp) {
    Box(
        modifier = Modifier
            .size(taille)
            .clip(CircleShape)
            .background(fondDeDessin()),
        contentAlignment = Alignment.Center,
    ) {
        // The picture is 72% of the circle's width, for example 28.8 dp inside a 40 dp circle.
        VisageObjectif(
            clé = clé,
            photo = photo,
            largeur = taille * 0.72f,
            tailleContenant = taille,
        )
    }
}
@Composable
private fun ListeObjet(
    brouillon: BrouillonObjectif,
    photo: ImageBitmap?,
    changer: ((BrouillonObjectif) -> BrouillonObjectif) -> Unit,
    ouvrirGalerie: () -> Unit,
    oublierPhoto: () -> Unit,
) {
    // A drawing without an entry in NOMS_LISTE is labelled with its own key. The photo entry
    // always comes last.
    val options = DESSINS_OBJECTIFS.map { OptionDeroulante(it, NOMS_LISTE[it] ?: it) } +
        OptionDeroulante(
            clé = "photo",
            libellé = "Autre chose",
            sousLibellé = if (photo == null) "Ajoute ta photo" else "Ta photo",
        )
    // A photo takes precedence over the drawing, so once a photo exists the "photo" entry is shown
    // as selected.
    val cléChoisie = if (photo != null) "photo" else brouillon.dessin
    ListeDeroulante(
        options = options,
        cléChoisie = cléChoisie,
        surChoisir = { clé ->
            if (clé == "photo") {
                // Choosing "photo" only opens the gallery. The draft is left unchanged here.
                ouvrirGalerie()
            } else {
                // Un dessin enlève la photo.
                if (photo != null) oublierPhoto()
                // The photo is dropped before the drawing is applied. Otherwise the selected key
                // would stay "photo" and the new drawing would not show as chosen.
                changer { avecObjet(it, clé) }
            }
        },
        titre = "Pour quoi ?",
        miniature = { clé ->
            RondObjet(
                clé = if (clé == "photo") brouillon.dessin else clé,
                photo = if (clé == "photo") photo else null,
                taille = 40.dp,
            )
        },
    )
}
/** Ne garde que les chiffres (9 au plus) ; 0 si aucun nombre n'en sort. */
private fun chiffres(v: String): Long = v.filter { it.isDigit() }.take(9).toLongOrNull() ?: 0L

/** Rythme en forme courte : la quinzaine devient «le 1er et le 15». */
private fun court(r: Rythme): String = if (r == Rythme.QUINZAINE) "le 1er et le 15" else TextesEpargne.parRythme(r)
