package tg.milawe.geze.ui.ecrans

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.datetime.LocalDate
import tg.milawe.geze.domain.Devise
import tg.milawe.geze.ui.FicheObjectif
import tg.milawe.geze.ui.TextesEpargne
import tg.milawe.geze.ui.formatMontant
import tg.milawe.geze.ui.composants.AnneauEpargne
import tg.milawe.geze.ui.composants.VisageObjectif
import tg.milawe.geze.ui.composants.teintesEpargne
import tg.milawe.geze.ui.composants.clicNomme
import tg.milawe.geze.ui.composants.IcCadenas
import tg.milawe.geze.ui.composants.ChevronBas
import tg.milawe.geze.ui.composants.EnteteRetour
import tg.milawe.geze.ui.theme.GezeTheme

@Composable
fun EcranFicheObjectif(
    fiche: FicheObjectif,
    aujourdhui: LocalDate,
    devise: Devise,
    photo: ImageBitmap?,
    surRetour: () -> Unit,
    surMettreDeCote: () -> Unit,
    surReprendre: () -> Unit,
    surFete: () -> Unit,
    surSupprimer: () -> Unit,
    /** Tape sur le lien de retard. */
    surRetard: () -> Unit = {},
) {
    val couleurs = GezeTheme.couleurs
    val epargne = teintesEpargne()
    val objectif = fiche.objectif
    val situation = fiche.situation
    // Plain remember, unlike detailsDeplies, so an open confirmation is dropped if the screen is
    // recreated.
    var afficheConfirmation by remember { mutableStateOf(false) }
    // Les détails (infos de la fiche + derniers versements) commencent repliés : on a
    // d'abord le visage, l'anneau et la prochaine action.
    var detailsDeplies by rememberSaveable(objectif.id) { mutableStateOf(false) }
    // Turns the chevron 180° while the details are open, so it points up, and animates between the
    // two states.
    val angleChevron by animateFloatAsState(
        targetValue = if (detailsDeplies) 180f else 0f,
        label = "details",
    )

    // The status and navigation bar paddings keep the header and the bottom actions clear of the
    // system bars.
    Column(
        Modifier
            .fillMaxSize()
            .background(couleurs.surface)
            .statusBarsPadding()
            .navigationBarsPadding(),
    ) {
        EnteteRetour(objectif.nom, surRetour) {
            // Pastille du cadenas dans l'en-tête, cassé ou non.
            val redescription = when {
                fiche.casseLe != null -> "Cadenas cassé"
                // Only whether pastilleDuCadenas returns something matters here. A broken lock is
                // checked first, so "Cadenas cassé" wins over the plain badge.
                pastilleDuCadenas(fiche, aujourdhui) != null -> "Cadenas"
                else -> null
            }
            // The header badge is drawn only when the lock is broken or pastilleDuCadenas returns
            // a value.
            if (redescription != null) Row(
                Modifier
                    .clip(RoundedCornerShape(99.dp))
                    .background(couleurs.fond2)
                    .padding(horizontal = 10.dp, vertical = 6.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // A broken lock takes the sortieEncre tint, otherwise encre2. The icon and its
                // label share one tint.
                val teinte = if (fiche.casseLe != null) sortieEncre() else couleurs.encre2
                IcCadenas(Modifier.size(15.dp), teinte)
                Text(
                    redescription,
                    color = teinte,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.SemiBold,
                )
            }
        }
        // weight(1f) gives the scroll area a bounded height: the header stays fixed and only this
        // body scrolls.
        Column(
            Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .padding(start = 20.dp, end = 20.dp, top = 6.dp, bottom = 16.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            Column(
                Modifier.fillMaxWidth().padding(top = 4.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                AnneauEpargne(
                    progression = fiche.part,
                    taille = 150.dp,
                    epaisseur = 9.dp,
                    couleurArc = epargne.piste,
                    couleurPiste = couleurs.fondClair,
                ) {
                    VisageObjectif(objectif.dessin, photo, taille = 82.dp, fenetre = 126.dp)
                }
                // "tnum" asks for tabular figures, so digits keep equal widths and the amount
                // doesn't shift when it changes.
                Text(
                    text = situation.deCote.formatMontant(devise),
                    color = couleurs.encre,
                    fontSize = 30.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = FontFamily.Serif,
                    lineHeight = 33.sp,
                    style = TextStyle(fontFeatureSettings = "tnum"),
                )
                // When the goal is reached, the percentage gives way to "c'est atteint".
                Text(
                    text = "sur ${objectif.cible.formatMontant(devise)}" +
                        " · ${if (fiche.atteint) "c'est atteint" else TextesEpargne.pourcent(fiche.part)}",
                    color = couleurs.attenue,
                    fontSize = 14.sp,
                )
            }
            // Once the goal is reached, the celebration card replaces the next step, the
            // late-payment link and the payment grid.
            if (fiche.atteint) {
                CarteDouce {
                    Text("C'est atteint.", color = couleurs.encre,
                        fontSize = 16.sp, fontWeight = FontWeight.Medium)
                    Text(
                        "Les ${objectif.cible.formatMontant(devise)} sont là." +
                            " Vous pouvez célébrer, ou simplement le voir de vos propres yeux.",
                        color = couleurs.attenue, fontSize = 14.sp,
                    )
                    Bouton("Le fêter ✦", onClick = surFete)
                }
            } else {
                // With no next payment in the situation, no next-step card is drawn at all.
                situation.prochain?.let { versement ->
                    CarteDouce {
                        Text(
                            "PROCHAINE ÉTAPE",
                            color = couleurs.attenue,
                            fontSize = 11.sp,
                            fontWeight = FontWeight.SemiBold,
                            letterSpacing = 0.8.sp,
                        )
                        Text(
                            "Mettre ${versement.montant.formatMontant(devise)} de côté",
                            color = couleurs.encre,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Medium,
                        )
                        Text(
                            prochainEnPhrases(fiche, aujourdhui, versement) + " Vous décidez quand.",
                            color = couleurs.attenue, fontSize = 14.sp,
                        )
                        Bouton("C'est fait, je l'ai mis de côté", onClick = surMettreDeCote)
                    }
                }
                fiche.retard?.let { retard ->
                    LienRetard(objectif.rythme, retard, devise, surRetard)
                }
                GrilleVersements(fiche, devise)
            }
            Column {
                // The row is at least 48 dp high and its whole width toggles the details. Its
                // click label follows the current state.
                Row(
                    Modifier
                        .fillMaxWidth()
                        .heightIn(min = 48.dp)
                        .clip(RoundedCornerShape(10.dp))
                        .clicNomme(
                            if (detailsDeplies) "Moins de détails" else "Plus de détails",
                        ) { detailsDeplies = !detailsDeplies },
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        "Plus de détails",
                        color = couleurs.encre, fontSize = 15.sp, fontWeight = FontWeight.SemiBold,
                        modifier = Modifier.weight(1f),
                    )
                    ChevronBas(
                        couleurs.encre2,
                        Modifier
                            .size(20.dp)
                            .rotate(angleChevron),
                    )
                }
                if (detailsDeplies) {
                    detailsDeLaFiche(fiche).forEach { (libelle, valeur) -> LigneInfo(libelle, valeur) }
                    // The heading and spacer appear only when there is at least one payment, so an
                    // empty list leaves no orphan title.
                    if (fiche.versements.isNotEmpty()) {
                        Spacer(Modifier.heightIn(min = 14.dp))
                        SurtitreEpargne("LES DERNIERS VERSEMENTS")
                        // At most the first ten entries of fiche.versements are shown. The
                        // `dernier` flag marks the last of those ten, even when the list holds
                        // more.
                        val recents = fiche.versements.take(10)
                        recents.forEachIndexed { index, versement ->
                            LigneVersement(versement, devise, dernier = index == recents.lastIndex)
                        }
                    }
                }
            }
            // Les actions en bas de la fiche : reprendre et supprimer.
            Row(
                Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Taking money back is offered only while the goal is not reached and more than
                // zero is set aside.
                if (!fiche.atteint && situation.deCote > 0L) {
                    LienEpargne("Reprendre de l'argent", onClick = surReprendre)
                }
                // Pushes "Supprimer" to the right edge, even when the "Reprendre" link is absent.
                Spacer(Modifier.weight(1f))
                // The dark theme uses couleurs.sortie; the light theme uses a fixed colour.
                LienEpargne(
                    "Supprimer", if (couleurs.sombre) couleurs.sortie else Color(0xFFB0523B),
                ) { afficheConfirmation = true }
            }
        }
    }
    // The dialog sits outside the screen's Column and draws over it. Deletion happens only through
    // the confirm button, which closes the dialog before calling surSupprimer. Dismissing it or
    // pressing "Garder" only closes it.
    if (afficheConfirmation) AlertDialog(
        onDismissRequest = { afficheConfirmation = false },
        title = {
            Text("Supprimer ${objectif.nom} ?",
                color = couleurs.encre, fontWeight = FontWeight.SemiBold, fontSize = 17.sp)
        },
        text = {
            Text(
                "Les versements déjà faits disparaissent avec. À faire tout de suite" +
                    " peut-être, le temps de convaincre un parent.",
                color = couleurs.attenue, fontSize = 14.sp,
            )
        },
        confirmButton = {
            TextButton(onClick = {
                afficheConfirmation = false
                surSupprimer()
            }) {
                Text("Supprimer")
            }
        },
        dismissButton = {
            TextButton(onClick = { afficheConfirmation = false }) {
                Text("Garder", color = couleurs.encre)
            }
        },
        containerColor = couleurs.surface,
    )
}
