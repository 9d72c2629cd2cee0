package tg.milawe.geze.ui.composants

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import tg.milawe.geze.domain.Devise
import tg.milawe.geze.ui.CompteResume
import tg.milawe.geze.ui.theme.GezeTheme

/**
 * Feuille du bas pour modifier un compte : son nom, son solde de départ et, s'il y en a un, le
 * coût estimé du projet. [surEnregistrer] reçoit le nom sans ses espaces autour, le solde de
 * départ et le coût (null quand le champ est vide). Sans [surArchiver], le bouton d'archivage
 * n'apparaît pas.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FeuilleCompte(
    compte: CompteResume,
    devise: Devise,
    fermer: () -> Unit,
    surEnregistrer: (nom: String, soldeInitial: Long, coutEstime: Long?) -> Unit,
    surArchiver: (() -> Unit)?,
) {
    val c = GezeTheme.couleurs
    var nom by remember { mutableStateOf(compte.nom) }
    var solde by remember { mutableStateOf(compte.soldeInitial.toString()) }
    var cout by remember { mutableStateOf(compte.coutEstime?.toString().orEmpty()) }
    val pret = nom.isNotBlank()

    ModalBottomSheet(onDismissRequest = fermer, sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true), containerColor = c.surface) {
        Column(
            Modifier.padding(horizontal = 20.dp).padding(bottom = 28.dp).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            Text("Modifier le compte", color = c.encre, fontSize = 19.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Serif)
            ChampSaisie("Nom du compte", nom, { nom = it.take(40) })
            ChampSaisie(
                "Solde de départ", solde, { solde = it.filter(Char::isDigit).take(12) },
                suffixe = devise.symbole, numerique = true,
            )
            ChampSaisie(
                "Coût estimé (si c'est un projet)", cout, { cout = it.filter(Char::isDigit).take(12) },
                suffixe = devise.symbole, numerique = true,
            )
            BoutonPrincipal("Enregistrer", actif = pret) {
                if (pret) surEnregistrer(nom.trim(), solde.toLongOrNull() ?: 0L, cout.toLongOrNull())
            }
            if (surArchiver != null) {
                BoutonClair("Archiver ce compte", surClic = surArchiver)
            }
        }
    }
}
