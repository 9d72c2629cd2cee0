/*
 * Builds the Compose screens for savings goals: the full "Mon épargne" screen, a first-visit intro
 * shown when no goal exists, and the savings row on the home screen. The full screen and the home
 * row both use the same card builders. CarteObjectifs lists the goals, CarteAMettre lists the
 * goals with a pending payment, and each sits in the bordered CarteEpargne container. Goal rows
 * read their figures from FicheObjectif and format amounts with formatMontant in the state's
 * currency. Taps never change state here; they only call back with a goal id, an Objectif or a
 * request for a new goal.
 */
package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tg.milawe.geze.ui.EpargneEtat
import tg.milawe.geze.ui.TextesEpargne
import tg.milawe.geze.ui.composants.Bandeau
import tg.milawe.geze.ui.composants.SectionEpargne
import tg.milawe.geze.ui.formatMontant
import tg.milawe.geze.ui.theme.GezeTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import tg.milawe.geze.domain.Devise
import tg.milawe.geze.ui.FicheObjectif
import tg.milawe.geze.ui.composants.teintesEpargne
import androidx.compose.foundation.border
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import tg.milawe.geze.domain.Objectif
import tg.milawe.geze.ui.composants.AnneauEpargne
import tg.milawe.geze.ui.composants.IcPlus
import tg.milawe.geze.ui.composants.TeintesEpargne
import tg.milawe.geze.ui.composants.VisageObjectif
import tg.milawe.geze.ui.composants.clicNomme
import tg.milawe.geze.ui.composants.fondDeDessin
import tg.milawe.geze.ui.theme.GezeColors
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.ui.text.font.FontFamily
import tg.milawe.geze.ui.composants.BoutonIcone
import tg.milawe.geze.ui.composants.IcRetour
import tg.milawe.geze.ui.composants.IcChevron
import androidx.compose.foundation.layout.heightIn
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Dp
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.ui.graphics.StrokeCap
import kotlin.math.roundToInt
import tg.milawe.geze.ui.composants.BasDePage
import tg.milawe.geze.ui.composants.BoutonPrincipal
import tg.milawe.geze.ui.composants.EnteteRetour
import tg.milawe.geze.ui.composants.Illustration
import tg.milawe.geze.ui.composants.IllustrationStoryset

/**
 * Entry point of the savings screen. It chooses between the intro and the full list from
 * etat.fiches alone, holds no state of its own, and routes taps to the four callbacks.
 */
@Composable
fun EcranMonEpargne(
    etat: EpargneEtat,
    photos: Map<String, ImageBitmap>,
    surRetour: () -> Unit,
    surNouvel: () -> Unit,
    surOuvrir: (String) -> Unit,
    surMettreDeCote: (epargne: String) -> Unit,
) {
    val couleurs = GezeTheme.couleurs
    // With no goal at all, the intro takes the whole screen and the early return skips everything
    // below, so the rest of the function can assume at least one fiche.
    if (etat.fiches.isEmpty()) {
        PremiereEntree(surRetour, surNouvel)
        return
    }
    // Keeps only goals in progress whose situation has a next payment. The "À ÉPARGNER" section is
    // shown only when this list is non-empty. This is the same filter as the aMettre extension
    // below.
    val aEpargner = etat.enCours.filter { it.situation.prochain != null }

    // The header stays fixed while only the second column scrolls. navigationBarsPadding keeps the
    // bottom of that column clear of the system bar.
    Column(Modifier.fillMaxSize().background(couleurs.fond).navigationBarsPadding()) {
        // En-tête et montant épargné en tout.
        Bandeau(Modifier, 16.dp) {
            // The subtitle is the state's aujourdhui date put into words, so the header follows
            // the state rather than the device clock.
            EnteteEpargne(
                "Mon épargne",
                TextesEpargne.jourEnLettres(etat.aujourdhui),
                surRetour,
            )
            if (etat.fiches.isNotEmpty()) {
                Column(Modifier.padding(horizontal = 16.dp).padding(top = 6.dp)) {
                    Text("Épargné en tout", color = couleurs.carteAttenue, fontSize = 12.5.sp)
                    // The tnum feature asks the font for tabular figures, so the digits keep equal
                    // widths as the total changes.
                    Text(
                        formatMontant(etat.deCoteEnTout, etat.devise),
                        color = couleurs.carteInk,
                        fontWeight = FontWeight.ExtraBold,
                        fontSize = 28.sp,
                        style = TextStyle(fontFeatureSettings = "tnum"),
                    )
                    // Summary line built by resumeDesObjectifs, for example "3 objectifs · 2 sous
                    // cadenas".
                    Text(resumeDesObjectifs(etat), color = couleurs.carteAttenue, fontSize = 12.5.sp, lineHeight = 17.sp)
                }
            }
        }

        // spacedBy(12.dp) separates the section titles, cards and footer. The 16 dp padding comes
        // after verticalScroll, so it belongs to the scrolled content and scrolls with it.
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            SectionEpargne("MES OBJECTIFS")
            // CarteEpargne chains this modifier after its border and background. The 14 dp
            // horizontal padding therefore insets the rows inside the card rather than shrinking
            // the card.
            CarteEpargne(Modifier.padding(horizontal = 14.dp).padding(bottom = 12.dp)) {
                CarteObjectifs(etat, surNouvel, photos, surOuvrir)
            }
            if (aEpargner.isNotEmpty()) {
                SectionEpargne("À ÉPARGNER", Modifier.padding(top = 8.dp))
                CarteEpargne(Modifier.padding(horizontal = 14.dp)) {
                    // The row callback here is surMettreDeCote, so tapping a pending payment
                    // passes the goal id to it instead of to surOuvrir.
                    CarteAMettre(aEpargner, photos, etat, surMettreDeCote)
                }
            }
            // Pied de page : rappel en texte simple.
            Text(
                "Gézé te le rappelle au bon moment, sans jamais de reproche.",
                color = couleurs.attenue, fontSize = 13.sp, lineHeight = 19.sp,
            )
        }
    }
}

/** L'état d'épargne des objectifs suivis, dans la devise donnée. */
private fun etatEpargne(objectifs: List<FicheObjectif>, devise: Devise): EpargneEtat =
    EpargneEtat(pret = true, devise = devise, fiches = objectifs)

/** Les objectifs en cours qui attendent encore un versement, comme « À ÉPARGNER ». */
private val EpargneEtat.aMettre: List<FicheObjectif>
    get() = enCours.filter { it.situation.prochain != null }

/**
 * La carte des objectifs : une ligne par objectif, puis le bouton d'ajout.
 */
@Composable
private fun CarteObjectifs(
    etat: EpargneEtat,
    surNouvel: () -> Unit,
    photos: Map<String, ImageBitmap>,
    surOuvrir: (String) -> Unit,
) {
    // Draws one row per fiche in list order, reached and pending alike. A photo with no entry in
    // the map gives the row a null bitmap. The click lambda is remembered per callback and fiche,
    // so recomposition hands the row the same instance until either key changes.
    etat.fiches.forEach { fiche ->
        LigneObjectif(
            fiche,
            photos[fiche.objectif.photo],
            etat.devise,
            remember(surOuvrir, fiche) { { surOuvrir(fiche.objectif.id) } },
        )
    }
    // The add button always follows the list of goals.
    AjouterObjectif(
        surNouvel,
        Modifier.padding(top = 12.dp),
    )
}

/**
 * La carte « À mettre de côté » : une ligne par objectif, la dernière
 * marquée comme telle.
 */
@Composable
private fun CarteAMettre(
    aMettre: List<FicheObjectif>,
    photos: Map<String, ImageBitmap>,
    etat: EpargneEtat,
    surOuvrir: (String) -> Unit,
) {
    // Only the item at lastIndex gets dernier = true. With three items, positions 0 and 1 draw a
    // divider under them and position 2 does not.
    aMettre.forEachIndexed { position, fiche ->
        LigneAMettre(
            fiche,
            photos[fiche.objectif.photo],
            etat,
            position == aMettre.lastIndex,
            remember(surOuvrir, fiche) { { surOuvrir(fiche.objectif.id) } },
        )
    }
}

/**
 * La rangée « Mon épargne » de l'accueil ; rien n'est affiché quand aucun
 * objectif n'est suivi.
 */
@Composable
fun RangeeEpargneAccueil(
    objectifs: List<FicheObjectif>,
    photos: Map<String, ImageBitmap>,
    devise: Devise,
    surOuvrir: (String) -> Unit,
    surNouvel: () -> Unit,
) {
    // With no objectives the home row emits nothing at all, not even its section title.
    if (objectifs.isEmpty()) return
    val couleurs = GezeTheme.couleurs
    val epargne = teintesEpargne()
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 16.dp, bottom = 4.dp),
    ) {
        SectionEpargne(
            "MON ÉPARGNE",
            Modifier
                .padding(horizontal = 16.dp)
                .padding(bottom = 8.dp),
        )
        // BoxWithConstraints exposes the width offered by the parent, and the layout switches
        // between stacked and side-by-side at 520 dp.
        BoxWithConstraints(modifier = Modifier.fillMaxWidth()) {
            // Below 520 dp the cards stack. The pending-payment card is added only when some goal
            // has a next payment, and this layout shows no empty-state text.
            if (maxWidth < 520.dp) Column(modifier = Modifier.fillMaxWidth()) {
                // Étroit : les deux cartes l'une sous l'autre.
                CarteObjectifs(etatEpargne(objectifs, devise), surNouvel, photos, surOuvrir)
                // Each etatEpargne call builds a new EpargneEtat with pret = true from the same
                // objectifs and devise, so every copy holds the same goals and currency.
                if (objectifs.isNotEmpty() && etatEpargne(objectifs, devise)
                        .aMettre.isNotEmpty()
                ) {
                    CarteAMettre(etatEpargne(objectifs, devise).aMettre, photos, etatEpargne(objectifs, devise), surOuvrir)
                }
            } else {
                // Assez large : les deux côte à côte.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Weights of 1.2 to 1 split the width left after the 12 dp gap. At 660 dp, 648
                    // dp remain, giving about 353 dp to the goals and 295 dp to the payments.
                    Column(modifier = Modifier.weight(1.2f)) {
                        CarteObjectifs(etatEpargne(objectifs, devise), surNouvel, photos, surOuvrir)
                    }
                    Column(modifier = Modifier.weight(1f)) {
                        val etat = etatEpargne(objectifs, devise)
                        // In the wide layout the right column is never blank: when nothing is
                        // pending it shows a card explaining why.
                        if (etat.aMettre.isEmpty()) {
                            // Pas de mise récurrente : un état vide qui dit pourquoi.
                            CarteEpargne(modifier = Modifier.fillMaxWidth().padding(14.dp)) {
                                Text(
                                    text = "Aucune mise de côté n'est programmée : un « à créditer » en fin de période n'est pas compté ici.",
                                    color = couleurs.attenue, fontSize = 13.sp, lineHeight = 18.sp,
                                )
                            }
                        } else {
                            CarteAMettre(etat.aMettre, photos, etat, surOuvrir)
                        }
                    }
                }
            }
        }
    }
}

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

    // Each tile is (maxWidth − 32 dp − 16 dp) / 3 wide. A 360 dp box gives (360 − 48) / 3 = 104
    // dp, so three tiles fit before the row scrolls horizontally.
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
        // Each goal becomes a fixed-width tile. The tile's accessible label is the goal name, and
        // a tap hands the whole Objectif, not its id, to onObjectif.
        objectifs.forEach { fiche ->
            val objectif = fiche.objectif
            // clip comes before border and background, so both follow the 16 dp rounded corners.
            // Padding comes after the click modifier, so the tap area covers the whole tile.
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
                // fiche.part is the progress shown by the ring, drawn 64 dp across with a 7 dp
                // thickness around the goal's face.
                AnneauEpargne(fiche.part, 64.dp, 7.dp, teintes.piste, c.fondClair) {
                    // This photos map holds nullable bitmaps, so a missing key and a null entry
                    // both reach VisageObjectif as null.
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
                    Text(
                        text = objectif.nom,
                        color = c.encre,
                        fontSize = 13.5.sp,
                        fontWeight = FontWeight.ExtraBold,
                        textAlign = TextAlign.Center,
                        lineHeight = 17.sp
                    )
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
                .clicNomme(libelle = "Un objectif") { onAjout() }
                .padding(horizontal = 10.dp, vertical = 12.dp),
            // Le bloc (disque 64 dp + libellé) est centré verticalement dans la carte.
            verticalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterVertically),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The 64 dp disc matches the size of the goal rings beside it, so the add tile lines
            // up with its neighbours.
            Box(
                Modifier
                    .size(64.dp)
                    .clip(CircleShape)
                    .background(fondDeDessin()),
                contentAlignment = Alignment.Center
            ) { IcPlus(Modifier.size(24.dp), teintes.orTexte) }
            Text("Un objectif", color = teintes.orTexte, fontSize = 13.5.sp, fontWeight = FontWeight.ExtraBold)
        }
    }
}

/**
 * Header row of the savings screens: a back button, a serif title and an optional subtitle. When
 * sous is null or blank, only the title is drawn.
 */
@Composable
fun EnteteEpargne(
    titre: String,
    sous: String?,
    surRetour: () -> Unit,
) {
    val couleurs = GezeTheme.couleurs
    Row(
        modifier = Modifier.padding(start = 8.dp, end = 16.dp, top = 8.dp, bottom = 2.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // BoutonIcone carries the "Revenir" label and the click. Its lambda passes its parameter
        // on to the back icon, which is drawn in the card ink colour.
        BoutonIcone(libelle = "Revenir", onClic = surRetour) {
            IcRetour(it, couleur = couleurs.carteInk)
        }
        Spacer(Modifier.width(4.dp))
        // weight(1f) gives the text column all the width left after the button, so a long title
        // wraps instead of pushing the row wider.
        Column(Modifier.weight(1f)) {
            Text(
                titre,
                color = couleurs.carteInk,
                fontFamily = FontFamily.Serif,
                fontWeight = FontWeight.Bold,
                fontSize = 22.sp,
                lineHeight = 26.sp,
            )
            if (!sous.isNullOrBlank()) {
                Text(sous, color = couleurs.carteAttenue, fontSize = 12.5.sp)
            }
        }
    }
}

/** Carte arrondie et bordée qui regroupe un contenu d'épargne. */
@Composable
fun CarteEpargne(
    modifier: Modifier = Modifier,
    contenu: @Composable ColumnScope.() -> Unit,
) {
    val couleurs = GezeTheme.couleurs
    // The fixed parts come first: full width, a 16 dp rounded clip, a 1 dp border and the surface
    // fill. The caller's modifier is chained after them, so caller padding lands inside the frame
    // and cannot change its shape.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .border(1.dp, couleurs.ligne, RoundedCornerShape(16.dp))
            .background(couleurs.surface)
            .then(modifier),
        content = contenu,
    )
}

/** Résumé des objectifs en cours : leur nombre, puis ceux encore sous cadenas. */
private fun resumeDesObjectifs(etat: EpargneEtat): String {
    // Counts only goals still in progress. Fiches outside enCours do not appear in the summary.
    val nb = etat.enCours.size
    // Zero goals in progress reads "Tout est atteint", one gives "1 objectif" and three give "3
    // objectifs".
    val partAtteints = if (nb == 0) "Tout est atteint" else if (nb == 1) "1 objectif" else "$nb objectifs"
    // A goal counts as locked only when casseLe is null and its lock date is strictly after today.
    // A goal with no lock date, or with a lock ending today, is not counted.
    val sousCadenas = etat.enCours.filter { it.casseLe == null && (it.objectif.cadenasJusquau?.let { d -> d > etat.aujourdhui } ?: false) }
    // Zero locked goals adds no part, exactly one names the goal, and more give a count such as "2
    // sous cadenas".
    val partCadenas = when (sousCadenas.size) {
        0 -> null
        // The !! below cannot fail, because the filter kept only goals with a non-null
        // cadenasJusquau that is later than today.
        1 -> {
            val unique = sousCadenas.first()
            "\u00ab\u00a0${unique.objectif.nom}\u00a0\u00bb sous cadenas jusqu'au ${TextesEpargne.jourMois(unique.objectif.cadenasJusquau!!)}"
        }
        else -> "${sousCadenas.size} sous cadenas"
    }
    // Null parts are dropped before joining with " · ". Three goals with two locked give "3
    // objectifs · 2 sous cadenas", and three with none locked give just "3 objectifs".
    return listOfNotNull(partAtteints, partCadenas).joinToString(" · ")
}

/*
 * Part of the EcranMonEpargne screen: the thin divider under the savings
 * goals, and the row that shows one goal with its ring, name, amounts,
 * status line and chevron.
 */

@Composable
fun FiletEpargne() {
    // A 1 dp full-width line in the fond2 colour, placed between goal rows.
    Box(
        Modifier
            .fillMaxWidth()
            .height(1.dp)
            .background(GezeTheme.couleurs.fond2),
    )
}

/**
 * One goal row in the objectives card. Tapping anywhere in the row runs action, and a FiletEpargne
 * divider follows every row, including the last one.
 */
@Composable
private fun LigneObjectif(
    objectif: FicheObjectif,
    bitmap: ImageBitmap?,
    devise: Devise,
    action: () -> Unit,
) {
    val c = GezeTheme.couleurs
    val te: TeintesEpargne = teintesEpargne()
    val o = objectif.objectif
    val pct = objectif.part
    val retard = objectif.retard
    // The first case that holds wins. A reached goal reads "Atteint · tu as tenu !" even with a
    // shortfall. Otherwise a shortfall shows the missing amount and the percentage. In the
    // remaining case, the streak text, when TextesEpargne.serie returns one, is joined to the
    // percentage with " · ".
    val etat =
        when {
            objectif.atteint -> "Atteint · tu as tenu !"
            retard != null -> "Il manque ${formatMontant(retard.manque, devise)} · ${TextesEpargne.pourcent(objectif.part)}"
            else -> listOfNotNull(TextesEpargne.serie(o.rythme, objectif.situation.serie), TextesEpargne.pourcent(objectif.part)).joinToString(" · ")
        }
    // The colour follows the same order as the text: entree for a reached goal, the orTexte shade
    // for a shortfall, and the attenue colour otherwise.
    val couleurEtat =
        when {
            objectif.atteint -> c.entree
            retard != null -> teintesEpargne().orTexte
            else -> c.attenue
        }
    Column {
        Row(
            Modifier.fillMaxWidth().clicNomme(o.nom, surClic = { action() }).padding(vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // L'anneau autour du médaillon montre la progression de l'objectif.
            AnneauEpargne(
                part = pct,
                taille = 64.dp,
                epaisseur = 7.dp,
                piste = te.piste,
                interieur = c.fondClair,
            ) {
                VisageObjectif(o.dessin, bitmap, 34.dp, 50.dp)
            }
            Spacer(Modifier.width(12.dp))
            // weight(1f) gives the texts all the space between the ring and the chevron, which
            // keeps the chevron at the right edge.
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Text(o.nom, color = c.encre, fontSize = 15.sp, fontWeight = FontWeight.ExtraBold, lineHeight = 19.5.sp)
                Text(
                    "${formatMontant(objectif.situation.deCote, devise)} sur ${formatMontant(o.cible, devise)}",
                    color = c.encre2,
                    fontSize = 13.sp,
                    style = TextStyle(fontFeatureSettings = "tnum"),
                )
                // The font weight depends only on retard, so the status is semi-bold whenever a
                // shortfall exists.
                Text(
                    etat,
                    color = couleurEtat,
                    fontSize = 12.5.sp,
                    fontWeight = if (retard != null) FontWeight.SemiBold else FontWeight.Normal,
                )
            }
            IcChevron(Modifier.size(16.dp), c.attenue)
        }
        // Mince filet entre les lignes.
        FiletEpargne()
    }
}

/** Bouton « + Un objectif » en bord pointillé — au moins 48 dp de hauteur. */
@Composable
private fun AjouterObjectif(surClic: () -> Unit, modifier: Modifier = Modifier) {
    val c = GezeTheme.couleurs
    val t = teintesEpargne()
    // heightIn(min = 48.dp) keeps the button at least 48 dp tall. clip comes first so drawing
    // stays inside the 16 dp corners. In dark mode the dashed border uses the theme's line colour;
    // in light mode it uses a fixed colour.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = 48.dp)
            .clip(RoundedCornerShape(16.dp))
            .bordPointille(if (c.sombre) c.ligne else Color(0xFFD9CFB6), 16.dp)
            .clicNomme("Un objectif", surClic = { surClic() }),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        IcPlus(Modifier.size(20.dp), t.orTexte)
        Spacer(Modifier.width(8.dp))
        Text(
            text = "Un objectif",
            color = t.orTexte,
            fontSize = 14.sp,
            fontWeight = FontWeight.ExtraBold,
        )
    }
}

/** Contour pointillé (« dash 6 / gap 4 »). */
fun Modifier.bordPointille(couleur: Color, rayon: Dp): Modifier =
    drawBehind {
        // The stroke is 1.5 dp wide and centred on the path, so the rectangle is inset by half the
        // stroke and shrunk by the full stroke to keep the line inside the bounds. At 2 px per dp,
        // the stroke is 3 px, starts at 1.5 px and is 3 px narrower than the box.
        val epaisseur = 1.5.dp.toPx()
        // Draws behind the content with a corner radius of rayon. The 6 dp dashes and 4 dp gaps
        // are converted to pixels at draw time, so they keep their size across screen densities.
        drawRoundRect(
            color = couleur,
            topLeft = Offset(epaisseur / 2f, epaisseur / 2f),
            size = Size(size.width - epaisseur, size.height - epaisseur),
            cornerRadius = CornerRadius(rayon.toPx()),
            style = Stroke(
                width = epaisseur,
                pathEffect = PathEffect.dashPathEffect(
                    floatArrayOf(6.dp.toPx(), 4.dp.toPx()),
                ),
            ),
        )
    }

// One savings line for a goal: its picture, name, next due date, amount and a chevron.
// A divider follows unless it is the last line; nothing is shown when there is no next payment.
@Composable
private fun LigneAMettre(
    objectif: FicheObjectif, bitmap: ImageBitmap?, etat: EpargneEtat,
    dernier: Boolean, onOuvrir: () -> Unit,
) {
    val couleurs = GezeTheme.couleurs
    val objet = objectif.objectif
    // suivante is the goal's next payment; its day, its rank out of the total and its amount fill
    // the row. When there is none, the early return emits nothing, not even a divider.
    val suivante = objectif.situation.prochain ?: return
    Column {
        // The accessible label is "Épargner pour " followed by the goal name. A tap calls
        // onOuvrir, which the caller has already bound to the goal's id.
        Row(Modifier.fillMaxWidth()
            .clicNomme("Épargner pour " + objet.nom, surClic = { onOuvrir() })
            .padding(vertical = 11.dp),
            verticalAlignment = Alignment.CenterVertically) {
            Box(Modifier.size(40.dp).clip(CircleShape).background(fondDeDessin()),
                contentAlignment = Alignment.Center) {
                VisageObjectif(objet.dessin, bitmap, 28.dp, 40.dp)
            }
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f)) {
                Text(objet.nom, color = couleurs.encre, fontSize = 14.5.sp, fontWeight = FontWeight.Bold)
                // TextesEpargne.quand compares suivante.jour with etat.aujourdhui, and rangSur
                // formats the rank over the total; the two are joined with " · ".
                Text(TextesEpargne.quand(suivante.jour, etat.aujourdhui) + " · " +
                    TextesEpargne.rangSur(suivante.rang, suivante.sur),
                    color = couleurs.attenue, fontSize = 12.5.sp)
            }
            Spacer(Modifier.width(8.dp))
            // maxLines = 1 keeps the amount on a single line. The name column, weighted with
            // weight(1f), is the part that gives up width.
            Text(formatMontant(suivante.montant, etat.devise), color = couleurs.encre,
                fontSize = 15.sp, fontWeight = FontWeight.ExtraBold, maxLines = 1,
                style = TextStyle(fontFeatureSettings = "tnum"))
            Spacer(Modifier.width(6.dp))
            IcChevron(Modifier.size(16.dp), couleurs.attenue)
        }
        // dernier is true only for the final row, so dividers appear only between rows.
        if (!dernier) FiletEpargne()
    }
}

/**
 * Intro screen for a user with no goal yet: an illustration, a title and three numbered steps,
 * with a button to create the first goal.
 */
@Composable
private fun PremiereEntree(surRetour: () -> Unit, surNouvel: () -> Unit) {
    val c = GezeTheme.couleurs
    Column(Modifier.fillMaxSize().background(c.surface)
        .statusBarsPadding().navigationBarsPadding()) {

        // The scrolling column below has weight(1f), so it fills the height left between this
        // header and BasDePage. Only the middle scrolls, and the button stays pinned at the
        // bottom.
        EnteteRetour("Épargne", surRetour)

        // Contenu : tirelire + titre + 3 étapes
        Column(
            Modifier.weight(1f).verticalScroll(rememberScrollState())
                .padding(start = 20.dp, end = 20.dp, bottom = 12.dp),
            Arrangement.spacedBy(14.dp)
        ) {
            Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                IllustrationStoryset(Illustration.TIRELIRE, taille = 250.dp)
            }
            Text("MON ÉPARGNE", color = c.or, fontSize = 12.sp, fontWeight = FontWeight.Bold,
                letterSpacing = 1.4.sp, textAlign = TextAlign.Center,
                modifier = Modifier.fillMaxWidth())
            Text("Épargne pour ce qui compte.", color = c.encre, fontSize = 25.sp,
                fontWeight = FontWeight.Bold, fontFamily = FontFamily.Serif, lineHeight = 31.sp,
                textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth())
            // The three steps are fixed texts, numbered 1 to 3 through PointPremiere.
            Column(Modifier.padding(top = 4.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
                PointPremiere(1, "Choisis ton objectif",
                    "Une moto, un téléphone, les études… combien il coûte, et pour quand.")
                PointPremiere(2, "Gézé fait ton plan",
                    "Combien épargner chaque semaine ou chaque mois, et un rappel le bon jour.")
                PointPremiere(3, "Tu notes, tu avances",
                    "Chaque « J'ai épargné » remplit ton anneau, jusqu'au jour J.")
            }
        }

        // Appel à l'action (hors du scroll, toujours visible)
        BasDePage {
            // The only action in the footer is surNouvel; going back is handled by the header
            // through surRetour.
            BoutonPrincipal("Créer mon premier objectif", surClic = surNouvel)
            Text("Gézé ne garde pas ton argent : il t'aide à suivre ce que tu épargnes.",
                color = c.attenue, fontSize = 12.sp, lineHeight = 16.sp, textAlign = TextAlign.Center,
                modifier = Modifier.fillMaxWidth())
        }
    }
}

/**
 * One numbered step: a 32 dp disc tinted with the or colour at 14 % alpha holds the number, beside
 * the title and the detail. weight(1f) lets the detail text wrap within the remaining width.
 */
@Composable
private fun PointPremiere(n: Int, titre: String, detail: String) {
    val c = GezeTheme.couleurs
    Row(verticalAlignment = Alignment.Top) {
        Box(
            Modifier.size(32.dp).background(c.or.copy(alpha = 0.14f), CircleShape),
            contentAlignment = Alignment.Center
        ) { Text("$n", color = teintesEpargne().orTexte, fontSize = 15.sp, fontWeight = FontWeight.Bold) }
        Column(Modifier.padding(start = 12.dp).weight(1f)) {
            Text(titre, color = c.encre, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
            Text(detail, color = c.encre2, fontSize = 12.sp, lineHeight = 16.sp)
        }
    }
}
