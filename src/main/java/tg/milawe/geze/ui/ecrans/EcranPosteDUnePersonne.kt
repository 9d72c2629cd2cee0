/*
 * Compose screens for a person taking up a post in a shop: a waiting screen while the shop data
 * arrives, a welcome screen that lays the day's doors out on an animated timeline, a keypad for
 * choosing a four-digit code, and a dialog for a forgotten code. Each screen takes plain values
 * and callbacks and keeps only local UI state in remember, so validation and navigation are left
 * to the caller. The welcome and code screens share the gold button BoutonOr. The timeline and the
 * orbit reuse the same door disc (DISQUE_PORTE with a gold border) and IlPorte drawings. Colours
 * come from GezeTheme.couleurs and from the night palette declared at the top, and the animations
 * are driven by infinite transitions.
 */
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
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import tg.milawe.geze.ui.composants.clicNomme
import tg.milawe.geze.ui.composants.IcRetour
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.style.TextAlign
import kotlinx.coroutines.delay
import tg.milawe.geze.ui.theme.GezeTheme
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import tg.milawe.geze.domain.Droit
import tg.milawe.geze.domain.PortesDuPoste
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.material3.Icon
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.StrokeCap
import com.composables.icons.lucide.Banknote
import com.composables.icons.lucide.Lucide
import tg.milawe.geze.ui.composants.IlPorte
import tg.milawe.geze.ui.composants.DISQUE_PORTE
import androidx.compose.ui.draw.alpha
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.MutableState
import androidx.compose.ui.window.Dialog
import androidx.compose.runtime.State
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.offset
import tg.milawe.geze.ui.theme.GezeColors
import kotlin.math.cos
import kotlin.math.sin

/**
 * Background of the banner and of the code screen; NUIT_TEXTE is the text colour drawn over it.
 */
val NUIT = Color(0xFF17140F)

/**
 * Drawn over NUIT, usually with an alpha: 0.25 for borders, 0.72 or 0.75 for secondary text, 0.06
 * or 0.07 for box and key fills.
 */
val NUIT_TEXTE = Color(0xFFEFE6D2)

/**
 * Used for the border of the code box to fill next, the filled-code dots, the moving point on the
 * timeline, and orTexte when the theme is dark.
 */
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
 * String.hashCode may be negative, so masking with 0x7fffffff clears the sign bit before the
 * modulo, which keeps the index in 0..3. For example, a hash of -1 becomes 2147483647, and
 * 2147483647 % 4 = 3 picks the fourth pair. The same id always maps to the same pair because
 * String.hashCode is deterministic.
 */
fun pastilleDe(id: String): Pair<Color, Color> =
    PASTILLES[(id.hashCode() and 0x7fffffff) % PASTILLES.size]

/**
 * Avatar rond d'un compte : sa première lettre, sur une pastille dont la couleur
 * est stable pour cet id.
 */
@Composable
fun AvatarPersonne(id: String, nom: String, taille: Dp) {
    // The pair's first colour fills the disc and its second colours the letter.
    val (fond, texte) = pastilleDe(id)
    Box(
        modifier = Modifier.size(taille).clip(CircleShape).background(fond),
        contentAlignment = Alignment.Center,
    ) {
        // Shows the first character of the trimmed name, uppercased, or "?" when the name is
        // blank. The font size is 40% of the diameter, so a 40 dp avatar gets a 16 sp letter.
        Text(
            nom.trim().take(1).uppercase().ifEmpty { "?" },
            color = texte,
            fontSize = (taille.value * 0.4f).sp,
            fontWeight = FontWeight.ExtraBold,
        )
    }
}

// Bandeau du haut de la page d'une personne : un titre, un sous-titre et un
// bouton retour facultatif.

@Composable
fun BandeauPoste(titre: String, sous: String, surRetour: (() -> Unit)? = null) {
  // The background comes before statusBarsPadding, so the night colour also fills the area behind
  // the status bar while the title is pushed below it.
  Row(
    Modifier
      .fillMaxWidth()
      .background(NUIT)
      .statusBarsPadding()
      .padding(start = 18.dp, end = 18.dp, top = 20.dp, bottom = 16.dp),
    verticalAlignment = Alignment.CenterVertically,
  ) {
    // Without a callback there is no button and no spacer, so the title starts at the 18 dp left
    // padding.
    if (surRetour != null) {
      // Retour : pastille ronde bordée, portant l'icône de retour.
      Box(
        Modifier
          .size(36.dp)
          .clip(CircleShape)
          .border(1.dp, NUIT_TEXTE.copy(alpha = .25f), CircleShape)
          .clicNomme("Retour", surClic = { surRetour() }),
        contentAlignment = Alignment.Center,
      ) {
        // The icon is 16 dp inside a 36 dp bordered circle, and the whole circle is the named
        // click target.
        IcRetour(Modifier.size(16.dp), NUIT_TEXTE)
      }
      Spacer(Modifier.width(12.dp))
    }
    Column {
      Text(
        titre, color = NUIT_TEXTE, fontSize = 22.sp,
        fontFamily = FontFamily.Serif, fontWeight = FontWeight.Bold,
      )
      Spacer(Modifier.height(2.dp))
      // The subtitle is smaller and drawn at 72% opacity under the title.
      Text(sous, color = NUIT_TEXTE.copy(alpha = .72f), fontSize = 12.5.sp)
    }
  }
}

/** Écran d'attente du poste : soit la boutique arrive sur ce téléphone, soit l'attente dure et il
 * faut demander au patron un nouveau QR, puis le scanner.
 */
@Composable
fun EcranArriveePoste(patron: String, enCours: Boolean, refus: String? = null, surScanner: () -> Unit = {}) {
    // Shortcut to the theme colours used throughout this screen.
    val c = GezeTheme.couleurs
    /* D'abord, un court temps de chargement. */
    var montre by remember { mutableStateOf(false) }
    // LaunchedEffect(Unit) starts once when the screen enters composition, so later changes to
    // enCours or refus do not restart the 1.2 s delay.
    LaunchedEffect(Unit) { delay(1200); montre = true }

    Column(
        Modifier.fillMaxSize().background(c.fond).statusBarsPadding().navigationBarsPadding().padding(28.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Until the delay ends the Column is left empty, so only the background colour shows.
        if (!montre) return@Column

        // enCours selects between two layouts: a spinner with the "arriving" texts, or the waiting
        // message with the optional refusal and the scan button.
        if (enCours) {
            /* La boutique descend sur ce téléphone : un indicateur montre que ça avance. */
            CircularProgressIndicator(Modifier.size(34.dp), color = c.or, strokeWidth = 3.dp)
            Spacer(Modifier.height(18.dp))
        }
        Text(
            if (enCours) "La boutique arrive sur ce téléphone" else "Votre place n'est pas encore là",
            color = c.encre, fontSize = 21.sp, fontFamily = FontFamily.Serif, fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
        )
        Spacer(Modifier.height(10.dp))
        Text(
            if (enCours) "Les articles, les prix et votre place dans l'équipe descendent. Ça prend quelques secondes."
            else "Si rien ne vient d'ici quelques minutes, demandez à $patron de vous refaire un QR, et scannez-le : ce téléphone s'ouvrira.",
            color = c.attenue, fontSize = 13.5.sp, textAlign = TextAlign.Center, lineHeight = 20.sp,
        )
        // The refusal and the scan button exist only in the waiting layout; while data is
        // arriving, any refus passed in is ignored.
        if (!enCours) {
            /* Un refus éventuel est affiché sous le message. */
            if (refus != null) {
                Spacer(Modifier.height(12.dp))
                Text(refus, color = c.sortie, fontSize = 13.sp, textAlign = TextAlign.Center, lineHeight = 19.sp)
            }
            // Gap before the full-width scan button, which is at least 48 dp tall.
            Spacer(Modifier.height(22.dp))
            /* Et il peut relancer lui-même le scan. */
            Box(
                Modifier.fillMaxWidth().heightIn(min = 48.dp).clip(RoundedCornerShape(13.dp))
                    .background(c.encre).clicNomme("Scanner le nouveau QR", surClic = { surScanner() }),
                contentAlignment = Alignment.Center,
            ) { Text("Scanner le nouveau QR", color = c.fond, fontSize = 14.5.sp, fontWeight = FontWeight.ExtraBold) }
        }
    }
}

// Welcome screen for a person at a post: their day and the choice of their code.
@Composable
fun EcranBienvenuePoste(
    prenom: String,
    patron: String,
    boutique: String,
    lettre: String?,
    droits: Set<Droit>,
    surChoisirMonCode: () -> Unit,
) {
    // Theme colours shared by the banner text, the intro text and the closed-door line.
    val couleurs = GezeTheme.couleurs
    // The ordered doors for this set of rights; each one becomes one step of the timeline.
    val journee = PortesDuPoste.journee(droits)
    // Every Porte entry, in declaration order, that PortesDuPoste.ouvertes does not return for
    // these rights; they are listed at the bottom as reserved to the boss.
    val fermees = PortesDuPoste.Porte.entries.filter { it !in PortesDuPoste.ouvertes(droits) }
    Column(Modifier
        .fillMaxSize()
        .background(couleurs.fond)) {
        // The subtitle falls back to a generic phrase when the shop name is blank.
        BandeauPoste("Bienvenue $prenom",
            if (boutique.isBlank()) "Vous rejoignez la boutique" else "Vous rejoignez « $boutique »")
        // The opening sentence depends on whether any door is open, and the post letter is
        // appended only when lettre is not null.
        Text(
            (if (journee.isEmpty()) "$patron ne vous a encore ouvert aucune porte : demandez-lui de cocher vos cases. "
            else "$patron vous a ouvert ces portes. ") +
                "Voici votre journée sur ce téléphone, votre poste${if (lettre != null) " $lettre" else ""}.",
            Modifier
                .fillMaxWidth()
                .padding(start = 22.dp, top = 18.dp, end = 22.dp),
            color = couleurs.attenue,
            fontSize = 14.sp,
            textAlign = TextAlign.Center,
            lineHeight = 21.sp,
        )
        // weight(1f) gives this box all the height left between the intro text and the bottom
        // button, and its maxHeight is reused below.
        BoxWithConstraints(Modifier
            .weight(1f)
            .fillMaxWidth()) {
            // heightIn(min = maxHeight) after verticalScroll makes the content at least as tall as
            // the viewport. Short content is then centred by CenterVertically, and long content
            // scrolls.
            Column(
                Modifier
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState())
                    .heightIn(min = maxHeight)
                    .padding(horizontal = 22.dp, vertical = 14.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
            ) {
                SaJournee(journee, droits, prenom, patron)
                // The reserved-doors line appears only when at least one door is closed; each door
                // is shown by its mot, separated by commas.
                if (fermees.isNotEmpty()) {
                    Text(
                        "Chez $patron seulement : ${fermees.joinToString(", ") { it.mot }}.",
                        Modifier.fillMaxWidth(),
                        color = couleurs.attenue,
                        fontSize = 12.5.sp,
                        textAlign = TextAlign.Center,
                        lineHeight = 18.sp,
                    )
                }
            }
        }
        // Kept outside the scroll area so the button stays pinned above the navigation bar.
        Box(Modifier
            .navigationBarsPadding()
            .padding(start = 18.dp, end = 18.dp, bottom = 18.dp)) {
            // Always active and always filled, so the person can move on even with no open door.
            BoutonOr("Choisir mon code", true, false, surChoisirMonCode)
        }
    }
}

/**
 * Le bouton doré du poste. Inactif, il pâlit et ne répond plus ; [secondaire] le dessine en
 * contour doré sur le fond.
 */
@Composable
private fun BoutonOr(texte: String, actif: Boolean, secondaire: Boolean = false, onClick: () -> Unit) {
    // Modifier order matters here: clip comes before background and border so both follow the
    // rounded shape, and clickable comes before padding so the padded area is also touchable. When
    // inactive, the button is drawn at 45% opacity and clickable(enabled = false) ignores taps.
    val couleurs = GezeTheme.couleurs
    Box(
        Modifier
            .fillMaxWidth()
            .alpha(if (actif) 1f else 0.45f)
            .clip(RoundedCornerShape(14.dp))
            .background(if (secondaire) Color.Transparent else couleurs.or)
            .border(1.5.dp, couleurs.or, RoundedCornerShape(14.dp))
            .clickable(enabled = actif, onClick = onClick)
            .padding(vertical = 15.dp),
        contentAlignment = Alignment.Center,
    ) {
        // Text is blocPlein on the gold fill, or gold on the transparent secondary style.
        Text(
            texte,
            color = if (secondaire) couleurs.or else couleurs.blocPlein,
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}

/** Une pastille ronde dorée de [taille], son dessin au centre. */
@Composable
private fun PastilleOr(taille: Dp, contenu: @Composable () -> Unit) {
    // The gold disc is clipped to a circle, and its content is centred inside it.
    Box(
        Modifier.size(taille).clip(CircleShape).background(GezeTheme.couleurs.or),
        contentAlignment = Alignment.Center,
    ) { contenu() }
}

/**
 * Les portes posées en cercle autour de [centre], décalées de [angle] degrés ; le cercle tient
 * dans la largeur de [portee], une porte entière comprise.
 */
@Composable
private fun orbiteDesPortesLambda1(
    taillePorte: Dp,
    couleurs: GezeColors,
    centre: @Composable () -> Unit,
    portes: List<PortesDuPoste.Porte>,
    angle: State<Float>,
    portee: BoxWithConstraintsScope,
) {
    // The orbit's square side is the full available width.
    val cote = portee.maxWidth
    // The radius keeps a whole door inside the square. With a 300 dp width and 62 dp doors, the
    // radius is 119 dp, so a door's outer edge lands at 119 + 31 = 150 dp, exactly half the width.
    val rayon = (cote - taillePorte) / 2
    // Les portes se partagent le tour à parts égales, la première en haut.
    val pas = 360f / portes.size.coerceAtLeast(1)
    // The centre is composed first, so the doors are drawn on top of it.
    Box(Modifier.size(cote), contentAlignment = Alignment.Center) {
        centre()
        portes.forEachIndexed { i, porte ->
            val radians = Math.toRadians((orbiteDesPortesValeur(angle) + i * pas - 90f).toDouble())
            // Each door starts centred by the parent alignment and is then shifted by its offset
            // along the circle.
            Box(
                Modifier
                    .offset(x = rayon * cos(radians).toFloat(), y = rayon * sin(radians).toFloat())
                    .size(taillePorte).clip(CircleShape).background(DISQUE_PORTE)
                    .border(2.dp, couleurs.or, CircleShape),
                contentAlignment = Alignment.Center,
            ) { IlPorte(porte = porte, modifier = Modifier.size(taillePorte * 0.62f)) }
        }
    }
}

/** L'or des accents, adapté au fond. */
@Composable
internal fun orTexte(): Color =
    if (GezeTheme.couleurs.sombre) OR_VIF else Color(0xFF8A6B26)

/**
 * Draws the day as a vertical timeline: a morning marker, one step per door in etapes with its
 * phrase for these rights, an evening cash step, and an evening marker. A gold rail and a moving
 * point are painted behind the whole column.
 */
@Composable
private fun SaJournee(
    etapes: List<PortesDuPoste.Porte>,
    droits: Set<Droit>,
    prenom: String,
    patron: String,
) {
    // The rail is drawn in the theme gold, while the moving point always uses the fixed OR_VIF.
    val or = GezeTheme.couleurs.or
    val vif = OR_VIF

    // Un point d'or descend la ligne du temps.
    val transition = rememberInfiniteTransition(label = "journee")
    // The point value goes linearly from 0 to 1 over 9 s, then jumps back to 0 and starts again.
    val point by transition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(9000, easing = LinearEasing),
            repeatMode = RepeatMode.Restart,
        ),
        label = "point",
    )

    Column(
        modifier = Modifier
            .fillMaxWidth()
            // Le rail doré relie les pastilles.
            .drawBehind {
                // The rail's x position is about the centre of the 62 dp step discs, which start
                // at the left edge of the row.
                val centre = 31.5.dp.toPx()
                // The rail is inset 40 dp from the top and from the bottom of the column.
                val debut = 40.dp.toPx()
                // size.height is the measured height of the column, so the rail stretches with the
                // number of steps.
                val fin = size.height - 40.dp.toPx()

                // La ligne du temps.
                drawLine(
                    color = or.copy(alpha = 0.45f),
                    start = Offset(centre, debut),
                    end = Offset(centre, fin),
                    strokeWidth = 3.dp.toPx(),
                    cap = StrokeCap.Round,
                )

                // Le point doré, avec son halo.
                val haut = 46.dp.toPx() + 7.5.dp.toPx()
                // The point travels from 53.5 dp below the top to 54.5 dp above the bottom. For a
                // 400 dp column, haut is 53.5 and bas is 345.5, so at point = 0.5 the y position
                // is 53.5 + 292 × 0.5 = 199.5 dp.
                val bas = size.height - 62.dp.toPx() + 7.5.dp.toPx()
                // point is read inside drawBehind, so each animation frame only redraws the column
                // instead of recomposing it.
                val y = haut + (bas - haut) * point
                // A larger 12.5 dp disc at 28% opacity is drawn first to form the halo under the
                // solid dot.
                drawCircle(
                    color = vif.copy(alpha = 0.28f),
                    radius = 12.5.dp.toPx(),
                    center = Offset(centre, y),
                )
                // The solid 7.5 dp dot is drawn over the halo at the same centre.
                drawCircle(
                    color = vif,
                    radius = 7.5.dp.toPx(),
                    center = Offset(centre, y),
                )
            },
    ) {
        // Le matin : une étape par porte.
        RepereDuJour("LE MATIN") {
            // The 0 dp spacer gives the marker no visible icon; only the 8 dp gap before the word
            // remains.
            Spacer(Modifier.height(0.dp))
        }
        // Steps follow the order of etapes. An empty list leaves only the evening cash step
        // between the two markers.
        etapes.forEach { porte ->
            EtapeDuJour(
                porte.mot,
                PortesDuPoste.phrase(porte, droits),
            ) {
                IlPorte(porte = porte, modifier = Modifier.size(38.dp))
            }
        }

        // Le soir : la caisse, remise au patron.
        EtapeDuJour(
            "Le soir : ${PortesDuPoste.caisseDe(prenom)}",
            "Vous la comptez, puis remettez la recette à $patron.",
        ) {
            // The cash step uses a gold disc with a banknote icon instead of a door drawing. It
            // sits inside the same bordered disc as the door steps.
            PastilleOr(taille = 38.dp) {
                Icon(
                    imageVector = Lucide.Banknote,
                    contentDescription = null,
                    tint = GezeTheme.couleurs.blocPlein,
                    modifier = Modifier.size(18.dp),
                )
            }
        }

        // The evening marker closes the timeline with an empty icon slot.
        RepereDuJour("LE SOIR") {}
    }
}

/** Un repère du déroulé : son icône suivie de son mot. */
@Composable
private fun RepereDuJour(mot: String, icone: @Composable () -> Unit) {
    // A fixed 30 dp height and a 22 dp left inset keep the markers aligned on the timeline.
    Row(
        modifier = Modifier
            .height(30.dp)
            .padding(start = 22.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        icone()
        Spacer(Modifier.width(8.dp))
        // The word's colour follows the theme through orTexte: a bright gold on a dark background
        // and a darker gold otherwise.
        Text(
            text = mot,
            color = orTexte(),
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
            letterSpacing = 0.6.sp,
        )
    }
}

// Row of a day step: a round drawing on the left, title and optional phrase on the right.
@Composable
private fun EtapeDuJour(titre: String, phrase: String, dessin: @Composable () -> Unit) {
    // Theme colours for the step title, the phrase and the disc border.
    val couleurs = GezeTheme.couleurs
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 0.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The 62 dp disc matches the door size of the orbit and the rail position used by
        // SaJournee.
        Box(
            Modifier.size(62.dp).clip(CircleShape).background(DISQUE_PORTE)
                .border(2.dp, couleurs.or, CircleShape),
            contentAlignment = Alignment.Center,
        ) { dessin() }
        Spacer(Modifier.width(14.dp))
        Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(titre, color = couleurs.encre, fontSize = 14.5.sp, fontWeight = FontWeight.Bold)
            // A blank phrase is not shown at all, so the title sits alone beside its disc.
            if (phrase.isNotBlank()) {
                Text(phrase, color = couleurs.attenue, fontSize = 12.5.sp, lineHeight = 17.sp)
            }
        }
    }
}

// The doors circle around the centre, one full turn per minute.
@Composable
fun OrbiteDesPortes(portes: List<PortesDuPoste.Porte>, centre: @Composable () -> Unit) {
    // Border colour for the doors, passed to the orbit drawing.
    val couleurs = GezeTheme.couleurs
    val taillePorte = 62.dp
    val transition = rememberInfiniteTransition(label = "orbite")
    // The angle goes from 0 to 360 in 60,000 ms, which is 6° per second. The State itself is
    // passed down, so its value is read where the doors are placed.
    val angle = transition.animateFloat(
        0f, 360f,
        infiniteRepeatable(tween(60_000, easing = LinearEasing), RepeatMode.Restart),
        label = "angle",
    )
    // BoxWithConstraints supplies the width that the orbit uses as its square side.
    BoxWithConstraints(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
        // this is the constraints scope, used as portee to read maxWidth.
        orbiteDesPortesLambda1(taillePorte, couleurs, centre, portes, angle, this)
    }
}

/** Écran où la personne choisit son code à quatre chiffres, puis le valide. */
@Composable
fun EcranChoisirSonCode(patron: String, surValider: (String) -> Boolean) {
    // saisie holds the digits typed so far, from 0 to 4 characters. echec is set after a rejected
    // code. Both live in remember, so they reset when the screen leaves composition.
    var saisie by remember { mutableStateOf("") }
    var echec by remember { mutableStateOf(false) }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(NUIT)
            .statusBarsPadding()
            .navigationBarsPadding()
            .verticalScroll(rememberScrollState())
            .padding(start = 26.dp, top = 30.dp, end = 26.dp, bottom = 24.dp),
        verticalArrangement = Arrangement.spacedBy(18.dp),
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(
                "Choisissez votre code",
                color = NUIT_TEXTE,
                fontSize = 26.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = FontFamily.Serif,
            )
            Text(
                "4 chiffres. Personne d'autre ne le connaît : il ouvre votre comptoir, " +
                    "et reste sur ce téléphone.",
                color = NUIT_TEXTE.copy(alpha = 0.75f),
                fontSize = 14.sp,
                lineHeight = 21.sp,
            )
        }

        // Quatre cases : la case à remplir est bordée d'or, les cases remplies montrent un point.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(
                CODE_ESPACE,
                Alignment.CenterHorizontally,
            ),
            verticalAlignment = Alignment.Top,
        ) {
            // The box whose index equals the current length gets the gold border. With "12", boxes
            // 0 and 1 show dots and box 2 is outlined in gold. Once all 4 digits are typed, no box
            // is outlined.
            repeat(CODE_CHIFFRES) { i ->
                Box(
                    modifier = Modifier
                        .size(width = CODE_CASE_LARGE, height = 68.dp)
                        .clip(RoundedCornerShape(14.dp))
                        .background(NUIT_TEXTE.copy(alpha = 0.06f))
                        .border(
                            width = 2.dp,
                            color = if (i == saisie.length) OR_VIF else NUIT_TEXTE.copy(alpha = 0.25f),
                            shape = RoundedCornerShape(14.dp),
                        ),
                    contentAlignment = Alignment.Center,
                ) {
                    // Point visible seulement si la case est remplie
                    val rempli = i < saisie.length
                    // The dot is always laid out and only hidden with alpha 0, so filling a box
                    // never changes its size.
                    Box(
                        modifier = Modifier
                            .size(16.dp)
                            .alpha(if (rempli) 1f else 0f)
                            .clip(CircleShape)
                            .background(OR_VIF),
                    )
                }
            }
        }

        Column(
            modifier = Modifier.padding(horizontal = CODE_MARGE),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // Clavier 3 × 4 ; la touche vide est invisible et ne réagit pas.
            val touches = listOf("1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", "⌫")
            // chunked(3) splits the 12 keys into four rows of three.
            touches.chunked(3).forEach { ligne ->
                Row(
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Each key takes an equal weight. The empty key still takes its share, which
                    // keeps 0 in the middle column; it is fully transparent and gets no click
                    // modifier.
                    ligne.forEach { t ->
                        Box(
                            modifier = Modifier
                                .weight(1f)
                                .height(58.dp)
                                .alpha(if (t.isEmpty()) 0f else 1f)
                                .clip(RoundedCornerShape(14.dp))
                                .background(NUIT_TEXTE.copy(alpha = 0.07f))
                                .then(
                                    if (t.isEmpty()) {
                                        Modifier
                                    } else {
                                        Modifier.clicNomme(
                                            libelle = if (t == "⌫") "Effacer un chiffre" else t,
                                        ) {
                                            // Any key press clears the previous rejection message.
                                            echec = false
                                            // Erasing an empty entry leaves it empty, and digits
                                            // are ignored once 4 are entered.
                                            saisie = if (t == "⌫") {
                                                saisie.dropLast(1)
                                            } else if (saisie.length < CODE_CHIFFRES) {
                                                saisie + t
                                            } else {
                                                saisie
                                            }
                                        }
                                    },
                                ),
                            contentAlignment = Alignment.Center,
                        ) {
                            Text(
                                t,
                                color = NUIT_TEXTE,
                                fontSize = 24.sp,
                                fontWeight = FontWeight.SemiBold,
                            )
                        }
                    }
                }
            }
        }

        Spacer(Modifier.height(4.dp))

        // The confirm button is enabled only when exactly 4 digits are present.
        val complet = saisie.length == CODE_CHIFFRES
        BoutonOr(
            texte = "C'est mon code",
            actif = complet,
            onClick = {
                if (!surValider(saisie)) {
                    // On rejection, the error message shows and the entry is cleared so the code
                    // can be retyped. On success, this screen changes nothing, and what follows is
                    // up to surValider's caller.
                    echec = true
                    saisie = ""
                }
            },
        )

        // The footer switches from the forgotten-code hint to the rejection text while echec is
        // set.
        Text(
            if (echec) {
                "Ce code n'a pas pu être posé. Refaites-le, " +
                    "ou demandez à $patron un nouveau QR."
            } else {
                "Code oublié ? $patron vous refait un QR, et vous en choisissez un autre."
            },
            color = if (echec) Color(0xFFF2B29A) else NUIT_TEXTE.copy(alpha = 0.6f),
            fontSize = 12.5.sp,
            textAlign = TextAlign.Center,
            modifier = Modifier.fillMaxWidth(),
        )
    }
}

/**
 * This constant sets the number of boxes, the maximum entry length and the completeness test.
 */
private const val CODE_CHIFFRES = 4

/**
 * Four 58 dp boxes with three 12 dp gaps make a 268 dp row.
 */
private val CODE_CASE_LARGE = 58.dp

private val CODE_ESPACE = 12.dp

/**
 * Side inset of the keypad inside the screen padding.
 */
private val CODE_MARGE = 6.dp

/**
 * A dialog explaining the forgotten-code route. Dismissing it calls surFermer. The extra text
 * appears only when verification is true, and refus is shown when it is not null.
 */
@Composable
fun FeuilleCodeOubliePoste(
    prenom: String,
    patron: String,
    refus: String?,
    surScanner: () -> Unit,
    surFermer: () -> Unit,
    verification: Boolean = false
) {
    val couleurs = GezeTheme.couleurs
    // Tapping outside the dialog or pressing back goes through onDismissRequest, which is
    // surFermer.
    Dialog(onDismissRequest = surFermer) {
        Column(
            modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(18.dp)).background(couleurs.surface)
                .verticalScroll(rememberScrollState()).padding(18.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Text(
                text = "Code oublié ?",
                color = couleurs.encre,
                fontWeight = FontWeight.Black,
                fontSize = 22.sp
            )
            Text(
                text = "Tu peux demander à $patron de générer un QR code " +
                    "pour que tu puisses utiliser le poste d'un autre $prenom. " +
                    "Une fois déverrouillé, tu pourras corriger le mot de passe et de l'utilisateur dans les paramètres.",
                color = couleurs.encre2
            )
            if (verification) {
                Text(
                    text = "Stocking utilise la même clé chiffrée que les autres téléphones Cloud après connexion : ils partagent donc le même code secret.",
                    color = couleurs.encre2
                )
            }
            if (refus != null) {
                Text(
                    text = refus,
                    color = couleurs.encre2
                )
            }
            // The button calls surFermer first and then surScanner, so the dialog is closed before
            // the scan starts.
            Button(
                onClick = {
                    surFermer()
                    surScanner()
                },
                colors = ButtonDefaults.buttonColors(containerColor = couleurs.or)
            ) {
                Text("Scanner QR code", fontWeight = FontWeight.Bold)
            }
        }
    }
}

private fun lireCode(state: MutableState<String>): String = state.value

private fun lireErreur(state: MutableState<Boolean>): Boolean = state.value

private fun ecrireErreur(state: MutableState<Boolean>, erreur: Boolean) {
    state.value = erreur
}

// Handles a keypad press: "\u232b" erases the last digit, other keys append while fewer than 4 digits are entered.
private fun appuyerTouche(touche: String, erreur: MutableState<Boolean>, code: MutableState<String>) {
    ecrireErreur(erreur, false)
    code.value = when {
        touche == "\u232b" -> lireCode(code).dropLast(1)
        lireCode(code).length < 4 -> lireCode(code) + touche
        else -> lireCode(code)
    }
}

// Rejected codes raise the error flag and clear the entry.
private fun validerCode(verifier: (String) -> Boolean, code: MutableState<String>, erreur: MutableState<Boolean>) {
    if (!verifier(lireCode(code))) {
        ecrireErreur(erreur, true)
        code.value = ""
    }
}

// Small private helpers that read or write state values for the screens.
private fun saJourneeValeur(
    state: State<Float>
): Float {
    return state.value
}

/**
 * Reads the animated angle for the orbit. It is called while each door is composed, which
 * subscribes that composition to every frame.
 */
private fun orbiteDesPortesValeur(
    state: State<Float>
): Float {
    return state.value
}

private fun ecranChoisirSonCodeMettreAJour(
    state: MutableState<String>,
    s: String
) {
    state.value = s
}
