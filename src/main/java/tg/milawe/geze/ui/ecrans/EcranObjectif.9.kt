package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tg.milawe.geze.domain.CasePeriode
import tg.milawe.geze.domain.Devise
import tg.milawe.geze.ui.FicheObjectif
import tg.milawe.geze.ui.TextesEpargne
import tg.milawe.geze.ui.composants.BasDePage
import tg.milawe.geze.ui.composants.EnteteRetour
import tg.milawe.geze.ui.composants.IcCadenas
import tg.milawe.geze.ui.composants.Illustration
import tg.milawe.geze.ui.formatMontant
import tg.milawe.geze.ui.theme.GezeTheme

@Composable
fun EcranFeteObjectif(
    fiche: FicheObjectif,
    devise: Devise,
    prenom: String,
    surPartager: (String) -> Unit,
    surRetour: () -> Unit
) {
    val couleurs = GezeTheme.couleurs
    val obj = fiche.objectif
    // Keyed on the objective id, so opening another objective starts with a fresh flag, while the
    // same objective keeps it across recreation.
    var partageLance by rememberSaveable(obj.id) { mutableStateOf(false) }
    val grille = fiche.grille
    val total = grille.size
    val tenues = grille.count { it == CasePeriode.TENUE }
    // total > 0 is required because an empty grid would otherwise count as perfect (0 held == 0
    // periods).
    val parfait = total > 0 && tenues == total
    // Keeps only the first word of the trimmed name, so "  Ama Koffi " gives "Ama". A blank name
    // leaves an empty first token, which takeIf turns into null.
    val prenomNettoye = prenom.trim().split(' ').firstOrNull()?.takeIf { it.isNotBlank() }
    val accroche = if (prenomNettoye != null) "Bravo, $prenomNettoye." else "Bravo !"

    Column(
        modifier = Modifier.fillMaxSize().background(couleurs.surface).statusBarsPadding().navigationBarsPadding()
    ) {
        EnteteRetour(obj.nom, surRetour)
        // weight(1f) gives the scrolling content the leftover height, so the footer below stays on
        // screen however long the content is.
        Column(
            modifier = Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .padding(start = 20.dp, end = 20.dp, top = 16.dp, bottom = 16.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            SceneEpargne(ill = Illustration.BIENVENUE, taille = 320.dp)
            SurtitreEpargne("TU AS TENU !", dore = true)
            TitreEpargne(
                "${obj.nom} : ${formatMontant(obj.cible, devise)} " +
                    "${TextesEpargne.apresMontantEpargne(obj.cible)}.",
                taille = 26,
                dore = true
            )
            // With an empty grid the summary is dropped and only the greeting is shown. For 10
            // periods all held, the text reads "<count text> sans lâcher. Bravo, Ama."
            val resume = if (total > 0) "${TextesEpargne.fois(obj.rythme, total)}" +
                (if (parfait) " sans lâcher. " else " pour y arriver. ") else ""
            TexteEpargne(resume + accroche, dore = true)
            // Bandeau affiché seulement pour un objectif sous cadenas
            if (obj.cadenasJusquau != null) {
                Row(
                    modifier = Modifier
                        .clip(RoundedCornerShape(5.dp))
                        .border(1.dp, couleurs.or.copy(alpha = 0.5f), RoundedCornerShape(5.dp))
                        .padding(horizontal = 12.dp, vertical = 6.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    IcCadenas(
                        modifier = Modifier.size(16.dp),
                        tint = couleurs.or
                    )
                    Text(
                        text = "Le cadenas s'ouvre : l'argent est libre",
                        color = couleurs.or,
                        fontSize = 13.5.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        }
        BasDePage {
            // Passes the BasDePage receiver scope on to the footer builder.
            ecranFeteObjectifBasDePage(surPartager = surPartager, obj = obj, devise = devise, partageLance = partageLance, surRetour = surRetour, couleurs = couleurs, scope = this)
        }
    }
}
