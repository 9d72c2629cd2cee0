package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tg.milawe.geze.ui.composants.clicNomme

private val NUIT = Color(0xFF17140F)
private val NUIT_TEXTE = Color(0xFFEFE6D2)
private val OR_VIF = Color(0xFFD8B45E)

/** Écran où la personne choisit son code à quatre chiffres, puis le valide. */
@Composable
fun EcranChoisirSonCode(patron: String, surValider: (String) -> Boolean) {
    // Plain remember keeps this state only while the composition lives; it is not saved across
    // activity recreation.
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
            // The gold border marks the box at index saisie.length. Once all four digits are in,
            // that index is 4, so no box is gold.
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
                    // The dot is always laid out and only hidden with alpha, so an empty box and a
                    // filled box have the same content.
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
            // chunked(3) gives four rows of three. The blank slot at position 10 puts "0" under
            // "8".
            touches.chunked(3).forEach { ligne ->
                Row(
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.Top,
                ) {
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
                                        // The blank slot gets no clicNomme, so it has no click
                                        // action. It still takes weight 1f, which keeps "0" in the
                                        // middle column.
                                        Modifier
                                    } else {
                                        Modifier.clicNomme(
                                            description = if (t == "⌫") "Effacer un chiffre" else t,
                                        ) {
                                            echec = false
                                            // Any key press clears the error message. Backspace on
                                            // an empty entry stays empty, since dropLast(1) on ""
                                            // returns "". A fifth digit is ignored, so the entry
                                            // never exceeds CODE_CHIFFRES.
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

        // The button is enabled only at exactly CODE_CHIFFRES digits. Input is capped there, so
        // complet is the only enabled state.
        val complet = saisie.length == CODE_CHIFFRES
        BoutonOr(
            texte = "C'est mon code",
            actif = complet,
            onClick = {
                if (!surValider(saisie)) {
                    // A rejected code empties the entry, so the person types all four digits
                    // again. When surValider returns true, nothing changes here.
                    echec = true
                    saisie = ""
                }
            },
        )

        // The error text stays until the next key press, because any key resets echec.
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
 * This one count sets the number of boxes, the input cap and when the button is enabled.
 */
private const val CODE_CHIFFRES = 4
/**
 * Box row width: 4 × 58 dp plus 3 gaps × 12 dp gives 268 dp, centered in the screen.
 */
private val CODE_CASE_LARGE = 58.dp
private val CODE_ESPACE = 12.dp
private val CODE_MARGE = 6.dp
