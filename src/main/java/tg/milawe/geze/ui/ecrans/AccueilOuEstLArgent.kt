/*
 * Builds the home screen's "où est l'argent" card and the bottom sheet that details one teammate's
 * till, both drawn from OuEstLArgent data, a current time in epoch millis, a Devise and a masque
 * flag. The card takes a precomputed view from OuEstLArgentEtat and draws a proportional bar, then
 * one row for the money at home and one row per till of the day. Tapping a till row hands that
 * till's creneauId to the surOuvrir callback. Every time phrase is computed in the device's
 * current time zone by the small helpers at the top, which the card and the sheet share.
 */
package tg.milawe.geze.ui.ecrans

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.time.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import tg.milawe.geze.domain.Devise
import tg.milawe.geze.domain.OuEstLArgent
import tg.milawe.geze.domain.SaCaisse
import tg.milawe.geze.domain.plusJours
import tg.milawe.geze.ui.OuEstLArgentEtat
import tg.milawe.geze.ui.composants.IcFermer
import tg.milawe.geze.ui.composants.MasqueFentes
import tg.milawe.geze.ui.composants.clicNomme
import tg.milawe.geze.ui.composants.masquerAuxLecteurs
import tg.milawe.geze.ui.fentesPour
import tg.milawe.geze.ui.formatMontant
import tg.milawe.geze.ui.theme.GezeTheme

/**
 * Decides the elided "d'" before a name in the sheet title; the first letter is lowercased before
 * the lookup, so 'h' and the accented vowels elide too.
 */
private val VOYELLES = setOf('a', 'e', 'i', 'o', 'u', 'y', 'é', 'è', 'ê', 'à', 'â', 'î', 'ô', 'û', 'h')

/**
 * Converts epoch millis to local time in the system zone; the hour stays unpadded and the minute
 * is padded, so 9:05 gives "9 h 05".
 */
private fun heureDite(millis: Long): String {
    val heure = Instant.fromEpochMilliseconds(millis).toLocalDateTime(TimeZone.currentSystemDefault())
    return "${heure.hour} h ${heure.minute.toString().padStart(2, '0')}"
}

/**
 * Returns null when nothing has been updated yet, so the card hides the dot and the text.
 * Otherwise it counts whole minutes: 59 min gives "il y a 59 min", and 125 min gives 125 / 60 = 2,
 * so "il y a 2 h", truncated.
 */
fun aJourIlYa(maintenant: Long, aJourLe: Long?): String? {
    if (aJourLe == null) return null
    // The max clamps a timestamp later than maintenant to zero elapsed time, so it reads "à
    // l'instant" instead of a negative count.
    val min = (kotlin.math.max(maintenant - aJourLe, 0L) / 60_000L).toInt()
    return when {
        min < 1 -> "à jour à l’instant"
        min < 60 -> "à jour il y a $min min"
        else -> "à jour il y a ${min / 60} h"
    }
}

/**
 * Compares calendar dates in one shared zone. The same day shows only the time, a date equal to
 * aujourdhui.plusJours(-1) shows "hier, ", and any other date shows a zero-padded day/month with
 * no year, e.g. "le 03/07, 14 h 20".
 */
private fun momentDit(millis: Long, maintenant: Long): String {
    val fuseau = TimeZone.currentSystemDefault()
    val jour = Instant.fromEpochMilliseconds(millis).toLocalDateTime(fuseau).date
    val aujourdhui = Instant.fromEpochMilliseconds(maintenant).toLocalDateTime(fuseau).date
    val h = heureDite(millis)
    return when {
        jour == aujourdhui -> h
        jour == aujourdhui.plusJours(-1) -> "hier, $h"
        else -> "le ${jour.day.toString().padStart(2, '0')}/${jour.monthNumber.toString().padStart(2, '0')}, $h"
    }
}

/**
 * A closed till whose fermeeLe is null falls back to its opening time, so the phrase is still
 * built.
 */
fun etatDe(c: OuEstLArgent.CaisseDuJour, maintenant: Long): String =
    if (c.ouverte) "ouverte depuis ${momentDit(c.ouverteLe, maintenant)}"
    else "fermée à ${momentDit(c.fermeeLe ?: c.ouverteLe, maintenant)}"

// Les tons des tranches de la barre : l’or pour chez vous, puis deux tons
// pour les caisses ; au-delà, le dernier ton se répète.
@Composable
private fun tonsDeLaBarre(): List<Color> {
    // The list has three entries; index 0 is always the gold tone used for "chez vous".
    val couleurs = GezeTheme.couleurs
    return if (couleurs.sombre) {
        listOf(couleurs.or, Color(0xFF9C927E), Color(0xFF5A5140))
    } else {
        listOf(couleurs.or, Color(0xFF544F46), Color(0xFFC9BFA6))
    }
}

// La carte « où est l’argent » : une barre des parts, puis la ligne de chez
// vous et celle de chaque caisse du jour.
@Composable
fun OuEstLArgentAccueil(
    etat: OuEstLArgentEtat,
    devise: Devise,
    masque: Boolean,
    initiale: String,
    surOuvrir: (String) -> Unit,
) {
    val couleurs = GezeTheme.couleurs
    val vue = etat.vue
    val tons = tonsDeLaBarre()

    Column(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp)
            .padding(top = 14.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = "O\u00D9 EST L\u2019ARGENT",
                color = couleurs.attenue,
                fontSize = 11.5.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = 1.5.sp,
            )
            Spacer(Modifier.weight(1f))
            // The green dot and its text appear only when aJourIlYa returns a phrase.
            aJourIlYa(etat.maintenant, etat.aJourLe)?.let { trace ->
                Box(
                    Modifier
                        .size(7.dp)
                        .clip(CircleShape)
                        .background(couleurs.entree),
                )
                Spacer(Modifier.width(6.dp))
                Text(trace, color = couleurs.attenue, fontSize = 11.5.sp)
            }
        }

        Spacer(Modifier.height(8.dp))
        // La part de chez vous, puis celle de chaque caisse ouverte ; les
        // parts nulles ne s’affichent pas.
        val parts: List<Long> = listOf(vue.chezVous) + vue.caisses.filter { it.ouverte }.map { it.dedans }
        Row(
            Modifier
                .fillMaxWidth()
                .height(14.dp)
                .clip(RoundedCornerShape(7.dp))
                .background(couleurs.ligne),
            horizontalArrangement = Arrangement.spacedBy(2.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Non-positive parts are skipped but keep their index, so each slice keeps the tone of
            // its position. If every part is zero, only the ligne background shows.
            parts.forEachIndexed { i, part ->
                if (part > 0) {
                    Box(
                        Modifier
                            .weight(part.toFloat())
                            .height(14.dp)
                            .background(tons[kotlin.math.min(i, tons.size - 1)]),
                    )
                }
            }
        }

        Spacer(Modifier.height(10.dp))
        // La carte : chez vous, puis une ligne par caisse du jour.
        Column(
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(16.dp))
                .background(couleurs.surface)
                .border(1.dp, couleurs.ligne, RoundedCornerShape(16.dp))
                .padding(horizontal = 14.dp, vertical = 2.dp),
        ) {
            // The home row passes no ecart and no click, so it ends with the spacer instead of the
            // chevron.
            LigneArgent(
                avatar = { AvatarVous(initiale) },
                titre = "Chez vous",
                sous = "le reste de la boutique",
                montant = vue.chezVous,
                devise = devise,
                masque = masque,
                ecart = null,
                gris = false,
                surClic = null,
            )
            // Open and closed tills alike get a row here. The montant and ecart arguments below
            // are chosen so that exactly one of them is non-null for each till.
            vue.caisses.forEach { jour ->
                HorizontalDivider(color = couleurs.ligne)
                // The subtitle comes from etatDe, so it reads "ouverte depuis …" or "fermée à …".
                LigneArgent(
                    avatar = { AvatarPersonne(jour.operateurId, jour.nom, 36.dp) },
                    titre = jour.nom,
                    sous = etatDe(jour, etat.maintenant),
                    // Caisse ouverte : l’argent qu’elle contient ; caisse
                    // fermée : l’écart.
                    montant = if (jour.ouverte) jour.dedans else null,
                    devise = devise,
                    masque = masque,
                    ecart = if (jour.ouverte) null else jour.ecart,
                    gris = !jour.ouverte,
                    surClic = { surOuvrir(jour.creneauId) },
                )
            }
        }
    }
}

/**
 * The circle's colours swap with the theme.
 */
@Composable
private fun AvatarVous(initiale: String) {
    val couleurs = GezeTheme.couleurs
    Box(
        Modifier
            .size(36.dp)
            .clip(CircleShape)
            .background(if (couleurs.sombre) couleurs.or else couleurs.encre),
        contentAlignment = Alignment.Center,
    ) {
        // A blank initiale shows a middle dot, so the avatar is never empty.
        Text(
            text = initiale.ifBlank { "·" },
            color = if (couleurs.sombre) couleurs.fond else Color.White,
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = FontFamily.Serif,
        )
    }
}

/**
 * Lays out one row of the card: avatar, title and subtitle, then an amount, a gap pill or both,
 * then a chevron or an equal spacer.
 */
@Composable
private fun LigneArgent(
    avatar: @Composable () -> Unit,
    titre: String,
    sous: String,
    montant: Long?,
    devise: Devise,
    masque: Boolean,
    ecart: Long?,
    gris: Boolean,
    surClic: (() -> Unit)?,
) {
    val couleurs = GezeTheme.couleurs
    Row(
        Modifier
            .fillMaxWidth()
            .then(surClic?.let { Modifier.clicNomme(titre, surClic = it) } ?: Modifier)
            .padding(vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        avatar()
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(titre, color = couleurs.encre, fontSize = 14.5.sp, fontWeight = FontWeight.Bold)
            Text(sous, color = couleurs.attenue, fontSize = 12.sp)
        }
        // A null montant draws nothing here. The card passes null for closed tills, which show the
        // ecart pill instead.
        montant?.let {
            MontantOuFentes(it, devise, masque, if (gris) couleurs.attenue else couleurs.encre)
        }
        ecart?.let { PastilleEcart(it, devise, masque) }
        Spacer(Modifier.width(8.dp))
        if (surClic != null) {
            Text("›", color = couleurs.or, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        } else {
            // Tient la place du chevron d’ouverture.
            Spacer(Modifier.width(8.dp))
        }
    }
}

// Le montant, ou des fentes quand il est masqué.
private @Composable
/**
 * When masked, MasqueFentes is sized at taille × 1.1 dp, so the default 15 gives 16.5dp. Unmasked
 * text is one bold line of taille sp.
 */
fun MontantOuFentes(montant: Long, devise: Devise, masque: Boolean, couleur: Color, taille: Float = 15f) {
    if (masque) {
        MasqueFentes(couleur, (taille * 1.1f).dp, fentesPour(montant, devise), Modifier.masquerAuxLecteurs(true))
    } else {
        Text(formatMontant(montant, devise), color = couleur, fontSize = taille.sp, fontWeight = FontWeight.ExtraBold, maxLines = 1)
    }
}

@Composable
private fun PastilleEcart(ecart: Long, devise: Devise, masque: Boolean) {
    val couleurs = GezeTheme.couleurs
    // A negative gap means money was missing and uses the sortie tone; zero and positive gaps use
    // the entree tone.
    val tonalite: Color = if (ecart < 0) couleurs.sortie else couleurs.entree
    Box(
        Modifier
            .clip(RoundedCornerShape(5.dp))
            .background(tonalite.copy(alpha = 0.14f))
            .padding(horizontal = 8.dp, vertical = 3.dp),
    ) {
        Text(
            text = when {
                // Zero is tested first, so "juste" shows even when amounts are masked.
                ecart == 0L -> "juste"
                // When masked, only the direction is told and no figure is given.
                masque -> if (ecart < 0) "il manque" else "en plus"
                else -> "${if (ecart < 0) "−" else "+"}${formatMontant(kotlin.math.abs(ecart), devise)}"
            },
            color = tonalite,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}

// La fiche de la caisse d’un coéquipier : le fond, l’encaissé, la sortie,
// l’attendu, le compte, l’écart.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FeuilleCaisseDeLEquipe(
    caisse: OuEstLArgent.CaisseDuJour,
    devise: Devise,
    masque: Boolean,
    maintenant: Long,
    surFermer: () -> Unit,
) {
    // Builds the modal sheet for one till: a header with avatar, title, state and device, then the
    // statement, the gap message and a closing note.
    val couleurs = GezeTheme.couleurs
    // skipPartiallyExpanded opens the sheet fully; a swipe-down and the close button both end in
    // surFermer.
    ModalBottomSheet(
        onDismissRequest = surFermer,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor = couleurs.fond,
    ) {
        Column(
            Modifier
                .padding(horizontal = 20.dp)
                .padding(bottom = 28.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box {
                    // The state pill is aligned to the avatar's bottom-right corner inside the
                    // Box, so it overlaps the avatar's edge.
                    AvatarPersonne(caisse.operateurId, caisse.nom, 46.dp)
                    // L’état : la pastille bat quand la caisse est ouverte.
                    PastilleDEtat(
                        ouverte = caisse.ouverte,
                        modifier = Modifier.align(Alignment.BottomEnd),
                    )
                }
                Spacer(Modifier.width(12.dp))
                Column(Modifier.weight(1f)) {
                    // Given "Ama", the first char 'a' is in VOYELLES, so the title is "La caisse
                    // d'Ama"; "Kofi" gives "de Kofi". An empty name has no first char and takes
                    // "de".
                    val ouvre = if (caisse.nom.firstOrNull()?.lowercaseChar() in VOYELLES) "La caisse d\u2019${caisse.nom}" else "La caisse de ${caisse.nom}"
                    Text(ouvre, color = couleurs.encre, fontSize = 19.sp, fontWeight = FontWeight.Bold)
                    // etatDe starts in lower case, so the first letter is raised to begin the
                    // line.
                    Text(
                        etatDe(caisse, maintenant).replaceFirstChar { it.uppercase() },
                        color = couleurs.encre,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                    // estDuPC is checked before estSaCaisse; only when neither holds does the line
                    // show the account name in quotes.
                    Text(
                        if (SaCaisse.estDuPC(caisse.compteId)) "au PC"
                        else if (SaCaisse.estSaCaisse(caisse.compteId)) "son téléphone"
                        else "sur « ${caisse.compteNom} »",
                        color = couleurs.attenue,
                        fontSize = 12.sp,
                    )
                }
                Box(
                    Modifier
                        .size(36.dp)
                        .clip(CircleShape)
                        .background(couleurs.fond2)
                        .clicNomme("Fermer", surClic = surFermer),
                    contentAlignment = Alignment.Center,
                ) {
                    IcFermer(Modifier.size(14.dp), couleurs.encre)
                }
            }

            Column(
                Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(16.dp))
                    .background(couleurs.surface)
                    .border(1.dp, couleurs.ligne, RoundedCornerShape(16.dp))
                    .padding(horizontal = 16.dp, vertical = 6.dp),
            ) {
                // Fond and Sorti pass an empty sign, so LigneReleve adds no prefix to them; only
                // Encaissé can get a "+".
                LigneReleve("Fond du matin", caisse.fond, devise, masque)
                LigneReleve("Encaissé · ${caisse.nbEncaissements} fois", caisse.encaisse, devise, masque, signe = "+")
                LigneReleve("Sorti de la caisse", caisse.sorti, devise, masque, signe = "")
                HorizontalDivider(Modifier.padding(vertical = 4.dp), thickness = 1.5.dp, color = couleurs.encre)
                // An open till shows only its current contents. A closed till shows the expected
                // amount and, if it was counted, the counted amount timed at closing or, failing
                // that, at opening.
                if (caisse.ouverte) {
                    // Caisse ouverte : l’argent qu’elle contient.
                    LigneReleve("Dans sa caisse", caisse.dedans, devise, masque, emphase = true)
                } else {
                    // Caisse fermée : l’attendu, puis le compte avec son heure.
                    LigneReleve("Attendu", caisse.attendu, devise, masque)
                    caisse.compte?.let { compte ->
                        LigneReleve(
                            "Compté à ${heureDite(caisse.fermeeLe ?: caisse.ouverteLe)}",
                            compte,
                            devise, masque, emphase = true,
                        )
                    }
                }
            }
            // L’écart, quand il est connu.
            caisse.ecart?.let { ecart ->
                val tonalite: Color = if (ecart < 0) couleurs.sortie else couleurs.entree
                Box(
                    Modifier
                        .clip(RoundedCornerShape(6.dp))
                        .background(tonalite.copy(alpha = 0.14f))
                        .padding(horizontal = 12.dp, vertical = 6.dp),
                ) {
                    // The order is zero first, then masked wording that gives only the direction,
                    // then the figure. A shortfall is negated before formatting, so −1500 reads
                    // "Il manquait" followed by 1500 formatted.
                    Text(
                        text = when {
                            ecart == 0L -> "Le compte est juste"
                            masque -> if (ecart < 0) "Il manquait de l’argent" else "Il y avait de l’argent en plus"
                            ecart < 0 -> "Il manquait ${formatMontant(-ecart, devise)}"
                            else -> "Il y avait en plus ${formatMontant(ecart, devise)}"
                        },
                        color = tonalite, fontSize = 13.5.sp, fontWeight = FontWeight.Bold,
                    )
                }
            }
            // The note's wording follows the till state only; it shows whether or not masque is
            // set.
            Text(
                text = if (caisse.ouverte) "${caisse.nom} compte sans voir ce chiffre : il n’est que chez vous."
                else "${caisse.nom} a compté sans voir l’attendu : ce chiffre n’est que chez vous.",
                color = couleurs.attenue, fontSize = 12.5.sp,
            )
        }
    }
}

// Une ligne du relevé : le libellé, puis le montant ou ses fentes.
@Composable
private fun LigneReleve(
    libelle: String, cents: Long, devise: Devise, masque: Boolean, signe: String = "", emphase: Boolean = false,
) {
    // Sizes follow emphase: the masked slots grow from 15 to 18 dp, and the text from 14.5sp
    // medium to 17sp extra bold.
    val couleurs = GezeTheme.couleurs
    Row(
        Modifier
            .fillMaxWidth()
            .padding(vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(libelle, color = couleurs.attenue, fontSize = 14.sp, modifier = Modifier.weight(1f))
        if (masque) {
            MasqueFentes(
                couleurs.encre,
                (if (emphase) 18f else 15f).dp,
                fentesPour(cents, devise),
                Modifier.masquerAuxLecteurs(true),
            )
        } else {
            Text(
                text = (if (cents > 0 && signe.isNotEmpty()) signe else "") + formatMontant(cents, devise),
                color = couleurs.encre,
                fontSize = if (emphase) 17.sp else 14.5.sp,
                fontWeight = if (emphase) FontWeight.ExtraBold else FontWeight.Medium,
            )
        }
    }
}

// La pastille d’état : elle bat quand la caisse est ouverte, reste grise
// quand elle est fermée.
@Composable
private fun PastilleDEtat(ouverte: Boolean, modifier: Modifier = Modifier) {
    val couleurs = GezeTheme.couleurs
    // The transition runs even for a closed till; its target then equals its start of 1f, so the
    // scale stays at 1. An open till goes from 1 to 1.18 in 1200 ms and back, one beat every 2.4
    // s.
    val battement = rememberInfiniteTransition(label = "pastille")
    // Scale is applied before the clips, so the ring and the dot grow together. The 2.5dp padding
    // leaves an inner dot 10dp wide inside the 15dp ring.
    val eclat = battement.animateFloat(
        initialValue = 1f,
        targetValue = if (ouverte) 1.18f else 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(1200, easing = LinearEasing),
            repeatMode = RepeatMode.Reverse,
        ),
        label = "battement",
    )
    // Un anneau de la teinte du fond détache la pastille de l’avatar.
    Box(
        modifier
            .size(15.dp)
            .scale(eclat.value)
            .clip(CircleShape)
            .background(couleurs.fond)
            .padding(2.5.dp)
            .clip(CircleShape)
            .background(if (ouverte) couleurs.entree else couleurs.attenue),
    )
}
