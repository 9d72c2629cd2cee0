/*
 * Shows a searchable list of settings. The typed query lives in local Compose state, and every
 * recomposition refilters the full entry list through RechercheReglages.filtrer, so the list shown
 * always follows the current text. The input field takes focus once, when the screen enters
 * composition. Each match is drawn by the private row composable, whose click hands that entry's
 * key to surOuvrir. The back button calls surRetour directly. When the filter returns no entries,
 * a message quoting the query replaces the list.
 */
package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tg.milawe.geze.domain.EntreeReglage
import tg.milawe.geze.domain.RechercheReglages
import tg.milawe.geze.ui.composants.BoutonIcone
import tg.milawe.geze.ui.composants.IcChevron
import tg.milawe.geze.ui.composants.IcLoupe
import tg.milawe.geze.ui.composants.IcRetour
import tg.milawe.geze.ui.composants.clicNomme
import tg.milawe.geze.ui.theme.GezeTheme

/**
 * La loupe des réglages : on cherche un mot, et les réglages correspondants
 * s'affichent — un tap transmet la clé du réglage à [surOuvrir]. Le filtrage
 * est fait par [tg.milawe.geze.domain.RechercheReglages].
 */
@Composable
fun EcranRechercheReglages(
    entrees: List<EntreeReglage>,
    surOuvrir: (cle: String) -> Unit,
    surRetour: () -> Unit,
) {
    val c = GezeTheme.couleurs
    // The query starts empty. remember keeps it across recompositions only while the screen stays
    // in composition; it is not rememberSaveable, so it is not restored after the state is
    // recreated.
    var requete by remember { mutableStateOf("") }
    val demandeClavier = remember { FocusRequester() }
    // Keying the effect on Unit runs it once per entry into composition, so focus is requested
    // when the screen opens and not after each keystroke. It runs after the first composition, by
    // which point the focusRequester modifier below is attached to the field.
    LaunchedEffect(Unit) { demandeClavier.requestFocus() }

    // Nothing here is memoised: each keystroke changes requete, which recomposes this function and
    // reruns the filter over every entry.
    val resultats = RechercheReglages.filtrer(entrees, requete)

    // imePadding shrinks the column while the keyboard is open, so the scrolling results stay
    // above it.
    Column(
        Modifier
            .fillMaxSize()
            .background(c.fond)
            .systemBarsPadding()
            .imePadding(),
    ) {
        // Barre : retour + loupe + champ de saisie.
        Row(
            Modifier.padding(horizontal = 10.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            BoutonIcone(
                libelle = "Revenir",
                onClic = surRetour,
                fond = c.ligne,
                icone = { mod -> IcRetour(mod, c.encre) },
            )
            Spacer(Modifier.width(8.dp))
            // weight(1f) gives the search pill all the width left after the back button and the
            // spacer.
            Row(
                modifier = Modifier
                    .weight(1f)
                    .clip(RoundedCornerShape(24.dp))
                    .background(c.surface)
                    .padding(horizontal = 14.dp, vertical = 11.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                IcLoupe(Modifier.size(17.dp), c.attenue)
                Spacer(Modifier.width(10.dp))
                Box(Modifier.weight(1f)) {
                    // Box stacks its children, so the text field is drawn over this placeholder.
                    // The placeholder is present only while the query is empty.
                    if (requete.isEmpty()) {
                        Text("Rechercher dans les réglages", color = c.attenue, fontSize = 14.sp)
                    }
                    BasicTextField(
                        value = requete,
                        onValueChange = { requete = it },
                        singleLine = true,
                        textStyle = TextStyle(color = c.encre, fontSize = 14.sp),
                        cursorBrush = SolidColor(c.or),
                        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                        modifier = Modifier
                            .fillMaxWidth()
                            .focusRequester(demandeClavier),
                    )
                }
            }
        }

        // This column takes the space under the bar and scrolls on its own, so a long result list
        // does not move the search bar.
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
            if (resultats.isEmpty()) {
                Spacer(Modifier.height(40.dp))
                // The raw query is quoted as typed, spaces included.
                Text("Rien pour « $requete »", color = c.encre, fontSize = 15.sp,
                    fontWeight = FontWeight.Bold, modifier = Modifier.padding(horizontal = 22.dp))
                Spacer(Modifier.height(6.dp))
                Text("Essayez un autre mot — « bip », « code », « papier ». La devise, le pays et les catégories métier sont maintenant dans Mon profil.",
                    color = c.attenue, fontSize = 12.5.sp, lineHeight = 18.sp,
                    modifier = Modifier.padding(horizontal = 22.dp))
            } else {
                Spacer(Modifier.height(4.dp))
                for (entree in resultats) {
                    // Each lambda captures its own entree, so a tap opens the key of the row that
                    // was tapped.
                    LigneResultat(entree) { surOuvrir(entree.cle) }
                }
            }
            // Trailing space keeps the last row clear of the bottom edge.
            Spacer(Modifier.height(30.dp))
        }
    }
}

/**
 * Draws one result row. The whole row is the click target, built with clicNomme from the entry's
 * title and the click callback. It shows a circular search badge, the title with entree.ou beneath
 * it in the muted colour, and a chevron on the right.
 */
@Composable
private fun LigneResultat(entree: EntreeReglage, surClic: () -> Unit) {
    val c = GezeTheme.couleurs
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clicNomme(entree.titre, surClic = { surClic() })
            .padding(horizontal = 22.dp, vertical = 13.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .size(34.dp)
                .clip(CircleShape)
                .background(c.fondClair),
            contentAlignment = Alignment.Center,
        ) { IcLoupe(Modifier.size(16.dp), c.or) }
        Spacer(Modifier.width(13.dp))
        // weight(1f) lets the text column fill the row, which keeps the chevron at the far edge
        // whatever the title length.
        Column(Modifier.weight(1f)) {
            Text(entree.titre, color = c.encre, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
            Text(entree.ou, color = c.attenue, fontSize = 11.5.sp)
        }
        IcChevron(Modifier.size(17.dp), c.attenue)
    }
}
