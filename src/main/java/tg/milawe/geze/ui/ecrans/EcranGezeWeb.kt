/*
 * Builds the "Gézé Web" screen. A fixed header holds a back button. Below it, a scrollable area
 * shows an illustration, a one-line summary of the shop's open web screens, and the BlocGezeWeb
 * section, which receives the Google account block as a slot. The screen keeps no state of its
 * own: it reads the EtatSuivi, EtatSessionsWeb and EtatComptesGoogle values passed in and sends
 * every user action out through the sur… callbacks. BlocComptesGoogle requests the account list
 * when it enters composition, shows the Google sign-in button only when a client id is known, and
 * lists the authorized accounts, each with a remove action.
 */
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tg.milawe.geze.ui.libelleDateHeure
import tg.milawe.geze.ui.EtatComptesGoogle
import tg.milawe.geze.ui.EtatSessionsWeb
import tg.milawe.geze.ui.EtatSuivi
import tg.milawe.geze.ui.composants.Bandeau
import tg.milawe.geze.ui.composants.BlocGezeWeb
import tg.milawe.geze.ui.composants.BoutonIcone
import tg.milawe.geze.ui.composants.IcGoogleG
import tg.milawe.geze.ui.composants.IcRetour
import tg.milawe.geze.ui.composants.IlGezeWebGrande
import tg.milawe.geze.ui.composants.TitreSection
import tg.milawe.geze.ui.composants.clicNomme
import tg.milawe.geze.ui.theme.GezeTheme

/**
 * « Gézé Web » : les écrans ouverts du commerce, liés par scan, puis la connexion par compte
 * Google pour ouvrir le tableau de bord sans ce téléphone.
 */
@Composable
fun EcranGezeWeb(
    suivi: EtatSuivi,
    sessions: EtatSessionsWeb,
    comptes: EtatComptesGoogle,
    surScanner: ((String) -> Unit) -> Unit,
    surLierNavigateur: (String, Boolean) -> Unit,
    surCharger: () -> Unit,
    surFermer: (String) -> Unit,
    surChargerComptes: () -> Unit,
    surIdentiteGoogle: (String, (String) -> Unit) -> Unit,
    surRattacherGoogle: (String, Boolean) -> Unit,
    surRetirerCompteGoogle: (String) -> Unit,
    surRetour: () -> Unit,
) {
    val c = GezeTheme.couleurs
    // navigationBarsPadding keeps the lowest content clear of the system navigation bar, since the
    // column fills the whole screen.
    Column(Modifier.fillMaxSize().background(c.fond).navigationBarsPadding()) {
        Bandeau {
            Row(
                Modifier.fillMaxWidth().padding(horizontal = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                BoutonIcone("Revenir", surRetour, fond = c.carteLigne) { modif ->
                    IcRetour(modif, couleur = c.carteInk)
                }
                Spacer(Modifier.width(8.dp))
                Text("Gézé Web", color = c.carteInk, fontSize = 22.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Serif)
            }
        }
        // Only this inner column scrolls, so the Bandeau header above it stays in place while the
        // content moves.
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
            Column(
                Modifier.fillMaxWidth().padding(top = 18.dp, bottom = 4.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                IlGezeWebGrande(Modifier.width(210.dp).height(140.dp))
                Spacer(Modifier.height(10.dp))
                // Until the sessions are loaded, the line shows only the shop id, or an empty
                // string when there is none. Once they are loaded, the count text gets " · id"
                // appended when an id exists. Example: 3 sessions with boutiqueId "B1" give "3
                // écrans ouverts · B1", and 0 sessions with no id give "Aucun écran ouvert".
                val commerce = if (!sessions.chargees) suivi.boutiqueId ?: ""
                               else when (sessions.sessions.size) {
                                   0 -> "Aucun écran ouvert"
                                   1 -> "1 écran ouvert"
                                   else -> "${sessions.sessions.size} écrans ouverts"
                               }.let { auxiliaire -> suivi.boutiqueId?.let { "$auxiliaire · $it" } ?: auxiliaire }
                Text(commerce, color = c.encre, fontSize = 14.5.sp, fontWeight = FontWeight.Medium)
            }
            // Le bloc des comptes Google s'affiche à l'intérieur du bloc Gézé Web.
            BlocGezeWeb(
                suivi, sessions, surScanner, surLierNavigateur, surCharger, surFermer,
                { BlocComptesGoogle(comptes, surChargerComptes, surIdentiteGoogle, surRattacherGoogle, surRetirerCompteGoogle) },
            ) {}
        }
    }
}

/**
 * Connexion par compte Google et liste des comptes autorisés. Une identité nulle (connexion
 * annulée) est ignorée.
 */
@Composable
private fun BlocComptesGoogle(
    comptes: EtatComptesGoogle,
    surCharger: () -> Unit,
    surIdentiteGoogle: (String, (String?) -> Unit) -> Unit,
    surRattacher: (String, Boolean) -> Unit,
    surRetirer: (String) -> Unit,
) {
    val c = GezeTheme.couleurs
    // Keyed on Unit, so the account list is requested once each time this block enters
    // composition, not on every recomposition.
    LaunchedEffect(Unit) { surCharger() }
    Column(Modifier.padding(top = 4.dp)) {
        Spacer(Modifier.height(14.dp))
        TitreSection(
            "Ou, sans avoir ce téléphone",
            "Avec un compte Google, vous ouvrez votre tableau de bord depuis n'importe quel écran, sans scanner ce code.",
        )
        Spacer(Modifier.height(12.dp))
        val idGoogle = comptes.clientId
        // Starting sign-in needs the client id, so without one a text line replaces the button.
        if (idGoogle == null) {
            // "…" appears only while the accounts are still loading and no message exists. Once
            // loading has finished, or once a message is present, a missing client id is reported
            // as unsupported.
            Text(
                if (!comptes.chargees && comptes.message == null) "…" else "Votre serveur ne propose pas encore la connexion par compte Google.",
                color = c.attenue, fontSize = 13.sp,
            )
        } else {
            Row(
                Modifier.fillMaxWidth().clip(RoundedCornerShape(24.dp))
                    .background(Color.White)
                    .border(1.dp, Color(0xFFDADCE0), RoundedCornerShape(24.dp))
                    .clicNomme("Se connecter avec Google") {
                        // The identity callback returns a key. A null key, meaning a cancelled
                        // sign-in, attaches nothing; otherwise the key goes to surRattacher with
                        // false as its flag.
                        surIdentiteGoogle(idGoogle) { clef -> if (clef != null) surRattacher(clef, false) }
                    }
                    .padding(vertical = 13.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                IcGoogleG(Modifier.size(20.dp))
                Spacer(Modifier.width(12.dp))
                Text("Se connecter avec Google", color = Color(0xFF3C4043), fontSize = 15.sp, fontWeight = FontWeight.Medium)
            }
        }
        // The message is shown below either the button or the placeholder, whether or not a client
        // id is known.
        comptes.message?.let {
            Spacer(Modifier.height(8.dp))
            Text(it, color = c.encre, fontSize = 13.sp)
        }
        // The title and the list stay hidden until loading finishes, and also when no account is
        // authorized.
        if (comptes.chargees && comptes.comptes.isNotEmpty()) {
            Spacer(Modifier.height(18.dp))
            TitreSection("Comptes autorisés", "Ces comptes peuvent ouvrir le tableau de bord sans ce téléphone.")
            Spacer(Modifier.height(4.dp))
            for (compte in comptes.comptes) {
                Row(Modifier.fillMaxWidth().padding(vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                    Box(
                        Modifier.size(38.dp).clip(RoundedCornerShape(99.dp)).background(c.fond2),
                        contentAlignment = Alignment.Center,
                    ) {
                        // The round avatar shows the first character of the email in upper case;
                        // an empty email leaves the circle blank.
                        Text(
                            compte.email.take(1).uppercase(),
                            color = c.encre,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Bold,
                        )
                    }
                    Spacer(Modifier.width(12.dp))
                    // weight(1f) gives the email column all the leftover width, which keeps the
                    // Retirer button at the end of the row even for long addresses.
                    Column(Modifier.weight(1f)) {
                        Text(compte.email, color = c.encre, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                        // The attach time goes through libelleDateHeure, the app's shared date and
                        // time formatter.
                        Text("Rattaché le ${libelleDateHeure(compte.rattacheLe)}", color = c.attenue, fontSize = 12.sp)
                    }
                    Spacer(Modifier.width(8.dp))
                    // Taps are ignored while comptes.enCours is true. Otherwise the account is
                    // removed by its sub rather than by its email.
                    TextButton(onClick = { if (!comptes.enCours) surRetirer(compte.sub) }) {
                        Text("Retirer", color = c.or, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                    }
                }
            }
        }
    }
}
