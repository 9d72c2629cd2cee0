/*
 * Builds the bottom tab bar. BarreOnglets splits the given tabs in two around a central gap and
 * renders each one through OngletDe. OngletDe turns an Onglet into a label, an icon and a badge
 * count, then hands them to OngletItem for drawing. A raised "+" button is layered over the centre
 * of the bar. Taps go back out through surOnglet, with the tapped tab, and through surNouvelle.
 * Comparing each tab with ongletActif sets its colour, icon variant, capsule tint and label
 * weight.
 */
package tg.milawe.geze.ui.composants

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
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
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import tg.milawe.geze.domain.Onglet
import tg.milawe.geze.ui.theme.GezeTheme

/**
 * The when is an expression, so it must cover every Onglet case, and a new case has to be given a
 * label here. AUCUN gets an empty label, so its item shows no text.
 */
private fun libelleDe(onglet: Onglet): String = when (onglet) {
    Onglet.ACCUEIL -> "Accueil"
    Onglet.HISTORIQUE -> "Historique"
    Onglet.RECUS -> "Reçus"
    Onglet.ANALYSE -> "Analyse"
    Onglet.DETTES -> "Dettes"
    Onglet.VENTES -> "Ventes"
    Onglet.CREDITS -> "Crédits"
    Onglet.STOCK -> "Stock"
    Onglet.CAISSE -> "Ma caisse"
    Onglet.PARKING -> "Parking"
    Onglet.DEDANS -> "Dedans"
    Onglet.AUCUN -> ""
}

/** Icône de la barre : pleine quand l'onglet est actif, en contour sinon (si elle existe). */
@Composable
private fun IconeDe(onglet: Onglet, couleur: Color, actif: Boolean) {
    // One 22 dp size is shared by every icon, so filled and outline variants take the same space.
    val m = Modifier.size(22.dp)
    // RECUS, ANALYSE, STOCK and CAISSE keep a single icon whatever actif is. The other tabs switch
    // to an outline variant when inactive.
    when (onglet) {
        Onglet.ACCUEIL -> if (actif) IcAccueilPaves(m, couleur) else IcAccueilPavesContour(m, couleur)
        Onglet.HISTORIQUE -> if (actif) IcHorloge(m, couleur) else IcHorlogeContour(m, couleur)
        Onglet.RECUS -> IcRecu(m, couleur)
        Onglet.ANALYSE -> IcAnalyse(m, couleur)
        // Dettes and Crédits share the same card icon; only their labels and the badge tell them
        // apart.
        Onglet.DETTES, Onglet.CREDITS -> if (actif) IcCarteCredit(m, couleur)
            else IcCarteCreditContour(m, couleur)
        Onglet.VENTES -> if (actif) IcCaisse(m, couleur) else IcCaisseContour(m, couleur)
        Onglet.STOCK -> IcCarton(m, couleur)
        Onglet.CAISSE -> IcCategorie("tontine", m, couleur)
        Onglet.PARKING -> if (actif) IcParking(m, couleur) else IcParkingContour(m, couleur)
        Onglet.DEDANS -> if (actif) IcVoiture(m, couleur) else IcVoitureContour(m, couleur)
        // AUCUN draws nothing, which leaves an empty capsule above an empty label.
        Onglet.AUCUN -> Unit
    }
}

/** Onglets annoncés « à venir » : marqués d'une petite pastille, ils restent cliquables. */
private val A_VENIR: Set<Onglet> = setOf(Onglet.RECUS)

/** Rouge de la pastille de badge. */
private val RougeNotif = Color(0xFFD8402F)

/** Un onglet de la barre. Le badge chiffré ne concerne que l'onglet Dettes. */
@Composable
private fun RowScope.OngletDe(
    onglet: Onglet,
    ongletActif: Onglet,
    nbDettes: Int,
    surOnglet: (Onglet) -> Unit,
) {
    // weight(1f) gives every tab an equal share of the row width left after the central spacer.
    // The icon lambda receives the colour that OngletItem picks from the active state.
    OngletItem(
        actif = ongletActif == onglet,
        libelle = libelleDe(onglet),
        // Seul l'onglet Dettes porte un badge. Les autres, rien.
        badge = if (onglet == Onglet.DETTES) nbDettes else 0,
        aVenir = onglet in A_VENIR,
        surClic = { surOnglet(onglet) },
        modifier = Modifier.weight(1f),
    ) { n -> IconeDe(onglet, n, actif = ongletActif == onglet) }
}

/** Barre d'onglets du bas, avec un bouton « + » surélevé au-dessus du centre. */
@Composable
fun BarreOnglets(
    onglets: List<Onglet>,
    ongletActif: Onglet,
    nbDettes: Int,
    surOnglet: (Onglet) -> Unit,
    surNouvelle: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val c = GezeTheme.couleurs
    // Integer division puts any odd tab on the right. For example, 5 tabs give size / 2 = 2 on the
    // left and 3 on the right. An empty list leaves only the spacer and the "+" button.
    val gauche = onglets.take(onglets.size / 2)
    val droite = onglets.drop(onglets.size / 2)

    // The Box stacks its children in order, so the "+" button declared after the Row is drawn on
    // top of it.
    Box(modifier = modifier) {
        // Bandeau : moitié des onglets à gauche, l'autre à droite, place centrale pour le « + ».
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(c.surface)
                .padding(top = 4.dp, bottom = 4.dp + 2.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // OngletDe extends RowScope, which is why it can only be called inside this Row, where
            // weight is available.
            gauche.forEach { onglet -> OngletDe(onglet, ongletActif, nbDettes, surOnglet) }
            // The 76 dp gap is wider than the 62 dp button, which leaves 7 dp on each side so the
            // button does not cover the neighbouring tabs.
            Spacer(Modifier.width(76.dp))
            droite.forEach { onglet -> OngletDe(onglet, ongletActif, nbDettes, surOnglet) }
        }

        // Bouton « + » surélevé : or en sombre, bloc plein en clair.
        Box(
            modifier = Modifier
                .align(Alignment.TopCenter)
                .offset(y = (-26).dp)
                .size(62.dp)
                .clip(RoundedCornerShape(20.dp))
                .background(if (c.sombre) c.or else c.blocPlein)
                .clicNomme("Ajouter") { surNouvelle() },
            contentAlignment = Alignment.Center,
        ) {
            // The icon colour contrasts with the button fill: the theme background on gold in dark
            // mode, and white on blocPlein in light mode.
            IcPlus(Modifier.size(26.dp), if (c.sombre) c.fond else Color.White)
        }
    }
}

/**
 * Draws one tab as a column: a capsule holding the icon, an optional gold dot and red count badge
 * on its top-right corner, then a one-line label.
 */
@Composable
private fun OngletItem(
    actif: Boolean,
    libelle: String,
    badge: Int = 0,
    aVenir: Boolean = false,
    surClic: () -> Unit,
    modifier: Modifier = Modifier,
    icone: @Composable (Color) -> Unit,
) {
    val c = GezeTheme.couleurs
    // Computed once, so the icon and the label always share the same colour.
    val couleur = if (actif) c.or else c.attenue
    // clip comes before clickable, so the touch feedback stays inside the rounded corners. padding
    // comes after it, so the padded area also responds to taps.
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(16.dp))
            .clickable(onClick = surClic)
            .padding(horizontal = 2.dp, vertical = 5.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Capsule : teinte or translucide quand actif, transparente sinon.
        Box {
            // A 99 dp radius is larger than half the capsule height, which gives fully rounded
            // ends. When the tab is active, the gold tint is applied at 15% opacity.
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(99.dp))
                    .background(if (actif) c.or.copy(alpha = 0.15f) else Color.Transparent)
                    .padding(horizontal = 14.dp, vertical = 5.dp),
                contentAlignment = Alignment.Center,
            ) {
                icone(couleur)
            }
            // Onglet à venir : une pastille or discrète, l'onglet reste cliquable.
            if (aVenir) {
                // The dot and the badge both anchor to the top-right of the outer Box, whose size
                // comes from the capsule. The badge is declared later, so it covers the dot if
                // both are shown.
                Box(
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .offset(x = (-6).dp, y = 1.dp)
                        .size(5.dp)
                        .clip(CircleShape)
                        .background(c.or),
                )
            }
            // Pastille rouge, plafonnée à 99+.
            if (badge > 0) {
                // For example, 7 shows "7", 99 shows "99" and 100 shows "99+". A count of zero or
                // below shows no badge at all.
                val libelleBadge = if (badge > 99) "99+" else badge.toString()
                // A minimum width equal to the 17 dp height keeps a single digit circular, while
                // longer text widens the CircleShape into a pill.
                Box(
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .offset(x = (-2).dp, y = (-4).dp)
                        .defaultMinSize(minWidth = 17.dp)
                        .height(17.dp)
                        .clip(CircleShape)
                        .background(RougeNotif),
                    contentAlignment = Alignment.Center,
                ) {
                    // A line height equal to the 10 sp font size keeps the text within the 17 dp
                    // badge height.
                    Text(
                        text = libelleBadge,
                        modifier = Modifier.padding(horizontal = 4.dp),
                        color = Color.White,
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center,
                        style = TextStyle(lineHeight = 10.sp, platformStyle = sansPaddingDePolice()),
                    )
                }
            }
        }
        // Small fixed gap between the capsule and the label.
        Spacer(Modifier.height(3.dp))
        // Libellé sur une ligne, ellipsé.
        Text(
            text = libelle,
            color = couleur,
            fontSize = 11.sp,
            fontWeight = if (actif) FontWeight.Bold else FontWeight.Medium,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}
