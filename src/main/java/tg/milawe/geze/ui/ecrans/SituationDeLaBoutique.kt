package tg.milawe.geze.ui.ecrans

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tg.milawe.geze.depots.EquipeEnDirect
import tg.milawe.geze.depots.EquipeEnDirect.Situation
import tg.milawe.geze.ui.composants.BanniereAlerte
import tg.milawe.geze.ui.composants.IcActualiser
import tg.milawe.geze.ui.theme.GezeTheme

/**
 * La situation de cette boutique, muette quand tout va bien (`AJour` n'est jamais affiché).
 *  – `Arretee` / `Debranche` = **alerte** : les ventes des autres postes n'arrivent plus, donc une
 *    bannière ([BanniereAlerte]) ; un appui l'**ouvre** pour dire quoi faire (dialogue).
 *  – `SansReseau` = ligne grise tonale.
 */
@Composable
fun SituationDeLaBoutique(situation: Situation, surMonCompte: () -> Unit) {
    val couleurs = GezeTheme.couleurs
    // Fiche d'explication ouverte ; conservée à la recréation grâce à rememberSaveable.
    var alarmeOuverte by rememberSaveable { mutableStateOf(false) }

    when (situation) {
        is Situation.AJour -> Unit // normal : silence, ni texte gris ni bandeau
        is Situation.SansReseau -> Text(
            text = EquipeEnDirect.phrase(situation) + " · " + EquipeEnDirect.detail(situation).orEmpty(),
            color = couleurs.attenue, fontSize = 12.5.sp, lineHeight = 17.sp,
        )
        // Arretee and Debranche are matched by equality, not with `is`. The check before the
        // dialog compares them the same way.
        Situation.Arretee, Situation.Debranche -> BanniereAlerte(
            titre = EquipeEnDirect.phrase(situation),
            sousTitre = "Les ventes des autres postes n'arrivent plus. Toucher pour savoir quoi faire.",
            surClic = { alarmeOuverte = true },
            marge = 0.dp,
        )
    }

    // Un appui sur la bannière ouvre une fenêtre centrée qui explique quoi faire.
    if (alarmeOuverte &&
        (situation == Situation.Arretee || situation == Situation.Debranche)
    ) {
        // The situation is checked again here, so the dialog disappears as soon as the boutique is
        // no longer stopped or unplugged. alarmeOuverte stays true, though, so the dialog comes
        // back if the alert returns before it is closed.
        AlertDialog(
            onDismissRequest = { alarmeOuverte = false },
            confirmButton = {
                // L'action conseillée en couleur encre pleine : c'est elle qu'on choisit.
                TextButton(onClick = {
                    alarmeOuverte = false
                    surMonCompte()
                }) { Text("Ouvrir Mon compte", color = couleurs.encre, fontWeight = FontWeight.Bold) }
            },
            dismissButton = {
                TextButton(onClick = { alarmeOuverte = false }) {
                    Text("Fermer", color = couleurs.attenue)
                }
            },
            title = {
                Text(EquipeEnDirect.phrase(situation), color = couleurs.encre, fontSize = 17.sp, fontWeight = FontWeight.Bold)
            },
            text = {
                Text(EquipeEnDirect.detail(situation).orEmpty(), color = couleurs.encre, fontSize = 14.sp, lineHeight = 20.sp)
            },
            containerColor = couleurs.surface,
        )
    }
}

/**
 * Le bouton d'actualisation : 41 dp par défaut, cadre de couleur `ligne`, teinte or quand il tourne ;
 * l'icône porte la rotation et l'annonce est portée par le **conteneur** (un `Icon` seul n'a pas de sémantique).
 */
@Composable
fun BoutonActualiser(
    enCours: Boolean,
    surClic: () -> Unit,
    modifier: Modifier = Modifier,
    taille: Dp = 41.dp,
) {
    val couleurs = GezeTheme.couleurs
    // L'animation n'existe que pendant l'actualisation.
    val tour = if (enCours) {
        // The transition is created only while enCours is true. When the refresh ends it leaves
        // composition, so the next refresh starts again from 0°.
        val transitionInfinie = rememberInfiniteTransition(label = "actualiser")
        // One full turn takes 900 ms at constant speed, so at 450 ms the icon is at 180°. Restart
        // jumps from 360° back to 0°, which looks identical, so the spin never appears to jerk.
        transitionInfinie.animateFloat(
            initialValue = 0f, targetValue = 360f,
            animationSpec = infiniteRepeatable(animation = tween(900, easing = LinearEasing), repeatMode = RepeatMode.Restart),
            label = "tour",
        ).value
    } else {
        // Outside a refresh the icon goes back upright.
        0f
    }

    // The clip comes before clickable so the press ripple stays inside the rounded corners of the
    // frame.
    Box(
        modifier = modifier
            .size(taille)
            .clip(RoundedCornerShape(14.dp))
            .border(1.5.dp, couleurs.ligne, RoundedCornerShape(14.dp))
            // Le libellé est porté ici parce que ce qui est **cliquable**, c'est ce conteneur.
            .semantics { contentDescription = if (enCours) "Mise à jour de la boutique" else "Actualiser la boutique" }
            .clickable(enabled = !enCours, onClickLabel = "Actualiser", onClick = { surClic() }),
        contentAlignment = Alignment.Center,
    ) {
        // The rotation is applied only to the icon; the frame and its border stay still.
        IcActualiser(
            modifier = Modifier.size(19.dp).rotate(tour),
            // Pendant l'actualisation, la teinte or remplace l'encre secondaire.
            couleur = if (enCours) couleurs.or else couleurs.encre2,
        )
    }
}
