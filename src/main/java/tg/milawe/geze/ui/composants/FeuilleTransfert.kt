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

import kotlinx.datetime.LocalDate

import tg.milawe.geze.domain.Devise
import tg.milawe.geze.domain.aujourdHui
import tg.milawe.geze.ui.CompteResume
import tg.milawe.geze.ui.formatMontant
import tg.milawe.geze.ui.libelleJourEnLettres

/**
 * Feuille du bas pour virer un montant d'un compte à un autre, à une date qui n'est pas dans le
 * futur. [masqueDesAutresComptes] tait le solde des comptes dans la liste. [surValider] reçoit
 * le compte de départ, celui d'arrivée, le montant et la date ; [fermer] referme sans rien faire.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FeuilleTransfert(
    comptes: List<CompteResume>,
    devise: Devise,
    masqueDesAutresComptes: Boolean,
    fermer: () -> Unit,
    surValider: (depuis: String, vers: String, montant: Long, date: LocalDate) -> Unit,
) {
    val c = tg.milawe.geze.ui.theme.GezeTheme.couleurs
    val aujourdhui = remember { aujourdHui() }
    var depuis by remember { mutableStateOf<String?>(null) }
    var vers by remember { mutableStateOf<String?>(null) }
    var montant by remember { mutableStateOf("") }
    var date by remember { mutableStateOf(aujourdhui) }
    var calendrier by remember { mutableStateOf(false) }
    val valeur = montant.toLongOrNull() ?: 0L
    // Un transfert va d'un compte à un AUTRE, pour un montant au-dessus de 0.
    val pret = depuis != null && vers != null && depuis != vers && valeur > 0L
    val options = comptes.map {
        OptionDeroulante(it.id, it.nom, if (masqueDesAutresComptes) null else formatMontant(it.solde, devise))
    }

    if (calendrier) {
        DialogueDate(
            titre = "DATE DU TRANSFERT",
            dateInitiale = date,
            max = aujourdhui,
            surValider = { date = it; calendrier = false },
            surFermer = { calendrier = false },
        )
    }
    ModalBottomSheet(onDismissRequest = fermer, sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true), containerColor = c.surface) {
        Column(
            Modifier.padding(horizontal = 20.dp).padding(bottom = 28.dp).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            Text("Transférer", color = c.encre, fontSize = 19.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Serif)
            ListeDeroulante(options, depuis, { depuis = it }, etiquette = "Depuis", invite = "Choisir le compte")
            ListeDeroulante(options.filter { it.valeur != depuis }, vers, { vers = it }, etiquette = "Vers", invite = "Choisir le compte")
            ChampSaisie(
                "Montant", montant, { montant = it.filter(Char::isDigit).take(9) },
                suffixe = devise.symbole, numerique = true,
            )
            Chip("Le ${libelleJourEnLettres(date)}", actif = date != aujourdhui) { calendrier = true }
            BoutonPrincipal("Transférer", actif = pret) {
                val de = depuis
                val a = vers
                if (pret && de != null && a != null) surValider(de, a, valeur, date)
            }
        }
    }
}
