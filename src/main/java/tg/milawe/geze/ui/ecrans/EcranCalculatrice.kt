/*
 * Draws a calculator screen in Compose whose whole calculation state is a single value held in
 * remembered state. Each key replaces that value with what a Calculatrice function returns for it,
 * and recomposition redraws the formula and display lines. The surTouche callback is provided
 * through a composition local, so every key calls it before its own action without it being passed
 * to each key. Rangee lays out a full-width row, and Touche draws one round key whose colours and
 * size come from its Genre.
 */
package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tg.milawe.geze.domain.Calculatrice
import tg.milawe.geze.ui.composants.Bandeau
import tg.milawe.geze.ui.composants.BoutonIcone
import tg.milawe.geze.ui.composants.IcRetour
import tg.milawe.geze.ui.composants.clicNomme
import tg.milawe.geze.ui.theme.GezeTheme

/**
 * La calculatrice. Le calcul ne vit que dans l'écran, effacé en le quittant.
 */
@Composable
fun EcranCalculatrice(surTouche: () -> Unit, surRetour: () -> Unit) {
    val couleurs = GezeTheme.couleurs
    // Held only by remember, so the calculation starts again from Calculatrice.tout() each time
    // the screen enters composition; AC resets it to that same value.
    var etat by remember { mutableStateOf(Calculatrice.tout()) }

    // Everything composed inside this block, including every Touche, reads surTouche from
    // LocalTactileCalcul.
    CompositionLocalProvider(LocalTactileCalcul provides surTouche) {
        Column(Modifier.fillMaxSize().background(couleurs.fond).navigationBarsPadding()) {
            Bandeau(Modifier, 0.dp) {
                Row(
                    Modifier.padding(start = 8.dp, top = 8.dp, end = 16.dp, bottom = 6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    BoutonIcone("Revenir", surRetour) { IcRetour(it, couleurs.carteInk) }
                    Spacer(Modifier.width(4.dp))
                    Text(
                        "Calcul",
                        Modifier.weight(1f),
                        color = couleurs.carteInk,
                        fontSize = 22.sp,
                        fontWeight = FontWeight.Bold,
                        fontFamily = FontFamily.Serif,
                    )
                }
            }

            // Le ruban et le résultat.
            Column(
                Modifier
                    .widthIn(max = 420.dp)
                    .fillMaxWidth()
                    .align(Alignment.CenterHorizontally)
                    .padding(start = 18.dp, top = 18.dp, end = 18.dp),
                horizontalAlignment = Alignment.End,
            ) {
                // The formula line is capped at one line; the display below allows two.
                Text(etat.formule, color = couleurs.attenue, fontSize = 15.sp, maxLines = 1)
                Spacer(Modifier.height(4.dp))
                // When etat.erreur is true, the display switches from 44 sp normal text in
                // couleurs.encre to 17 sp semibold text in couleurs.sortie.
                Text(
                    etat.affichage,
                    Modifier.fillMaxWidth(),
                    color = if (etat.erreur) couleurs.sortie else couleurs.encre,
                    fontSize = if (etat.erreur) 17.sp else 44.sp,
                    fontWeight = if (etat.erreur) FontWeight.SemiBold else FontWeight.Normal,
                    textAlign = TextAlign.End,
                    maxLines = 2,
                )
            }

            // weight(1f) gives the keypad all the height left under the header and display, and
            // Alignment.Bottom in spacedBy stacks the rows against its bottom edge.
            Column(
                Modifier
                    .weight(1f)
                    .widthIn(max = 420.dp)
                    .fillMaxWidth()
                    .align(Alignment.CenterHorizontally)
                    .padding(horizontal = 14.dp)
                    .padding(bottom = 10.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp, Alignment.Bottom),
            ) {
                Rangee {
                    Touche("AC", Genre.COMMANDE) { etat = Calculatrice.tout() }
                    Touche("±", Genre.COMMANDE, "Changer le signe") { etat = Calculatrice.signe(etat) }
                    Touche("%", Genre.COMMANDE, "Pourcentage") { etat = Calculatrice.pourcent(etat) }
                    Touche("÷", Genre.OPERATEUR, "Diviser") {
                        etat = Calculatrice.operateur(etat, Calculatrice.Operateur.DIVISE)
                    }
                }
                // Each string yields three digit keys followed by one operator key: "789" gets ×,
                // "456" gets −, and "123" falls to else and gets +.
                for (rangee in listOf("789", "456", "123")) {
                    Rangee {
                        for (c in rangee) {
                            Touche(c.toString()) { etat = Calculatrice.chiffre(etat, c) }
                        }
                        val (o, nom) = when (rangee) {
                            "789" -> Calculatrice.Operateur.FOIS to "Multiplier"
                            "456" -> Calculatrice.Operateur.MOINS to "Moins"
                            else -> Calculatrice.Operateur.PLUS to "Plus"
                        }
                        // The let applies only to o.name in the else branch: PLUS gives name
                        // "PLUS", which is not "MOINS", so the key shows "+".
                        Touche(if (o == Calculatrice.Operateur.FOIS) "×" else o.name
                            .let { if (it == "MOINS") "−" else "+" }, Genre.OPERATEUR, nom) {
                            etat = Calculatrice.operateur(etat, o)
                        }
                    }
                }
                Rangee {
                    Touche("⌫", Genre.COMMANDE, "Effacer un chiffre") { etat = Calculatrice.retour(etat) }
                    Touche("0") { etat = Calculatrice.chiffre(etat, '0') }
                    // Named so libelle can be set while genre keeps its CHIFFRE default.
                    Touche(",", libelle = "Virgule") { etat = Calculatrice.virgule(etat) }
                    Touche("=", Genre.EGAL, "Égale") { etat = Calculatrice.egal(etat) }
                }
            }
        }
    }
}

/**
 * Passes contenu as the Row's content, so it runs in RowScope and each Touche's weight(1f) splits
 * the row width.
 */
@Composable
private fun Rangee(contenu: @Composable RowScope.() -> Unit) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp), content = contenu)
}

/**
 * Only chooses a key's background, text colour, font size and weight; it does not affect what the
 * key does.
 */
private enum class Genre { CHIFFRE, OPERATEUR, COMMANDE, EGAL }

@Composable
private fun RowScope.Touche(
    texte: String,
    genre: Genre = Genre.CHIFFRE,
    libelle: String = texte,
    surClic: () -> Unit,
) {
    val couleurs = GezeTheme.couleurs
    val tactile = LocalTactileCalcul.current
    // Digit and command keys share the same faint ink background (alpha 0.13 on dark, 0.09 on
    // light) and differ only in text colour; equals inverts the gold operator style.
    val (fond, couleurTexte) = when (genre) {
        Genre.CHIFFRE -> couleurs.encre.copy(alpha = if (couleurs.sombre) 0.13f else 0.09f) to couleurs.encre
        Genre.COMMANDE -> couleurs.encre.copy(alpha = if (couleurs.sombre) 0.13f else 0.09f) to couleurs.attenue
        Genre.OPERATEUR -> couleurs.or.copy(alpha = 0.24f) to couleurs.or
        Genre.EGAL -> couleurs.or to couleurs.fond
    }
    // With four keys and three 10 dp gaps in a 420 dp column less 28 dp padding, each key is (392
    // − 30) / 4 = 90.5 dp wide. aspectRatio makes it as tall as it is wide before it is clipped to
    // a circle.
    Box(
        Modifier
            .weight(1f)
            .aspectRatio(1f)
            .clip(CircleShape)
            .background(fond)
            .clicNomme(libelle) { tactile(); surClic() },
        contentAlignment = Alignment.Center,
    ) {
        Text(
            texte,
            color = couleurTexte,
            fontSize = if (genre == Genre.OPERATEUR || genre == Genre.EGAL) 25.sp else 23.sp,
            fontWeight = if (genre == Genre.EGAL) FontWeight.SemiBold else FontWeight.Normal,
        )
    }
}

/** Appelé à chaque touche pressée, avant son action ; fourni par l'appelant de l'écran. */
private val LocalTactileCalcul = staticCompositionLocalOf<() -> Unit> { {} }
