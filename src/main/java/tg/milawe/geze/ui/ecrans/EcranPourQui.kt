package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tg.milawe.geze.domain.Droit
import tg.milawe.geze.domain.LibellesDroits
import tg.milawe.geze.domain.Operateur
import tg.milawe.geze.ui.EtatInvitation
import tg.milawe.geze.ui.composants.BoutonClair
import tg.milawe.geze.ui.composants.BoutonPrincipal
import tg.milawe.geze.ui.composants.ChampSaisie
import tg.milawe.geze.ui.composants.EnteteRetour
import tg.milawe.geze.ui.composants.Interrupteur
import tg.milawe.geze.ui.composants.QrDessine
import tg.milawe.geze.ui.composants.TitrePartie
import tg.milawe.geze.ui.theme.GezeTheme

/**
 * « Pour qui ? » : l'équipe de [nomBoutique], les droits de chacun, et la place à ouvrir —
 * pour quelqu'un de l'équipe ([onPlacer]) ou pour quelqu'un de nouveau ([onPlacerInvite],
 * qui rend le message à montrer, ou `null` quand l'invitation est partie). Le QR de
 * [inviteEnCours] s'affiche tant qu'il court ; quitter l'écran ferme la place ([onLiberer]).
 */
@Composable
fun EcranPourQui(
    nomBoutique: String,
    equipe: List<Operateur>,
    inviteEnCours: EtatInvitation,
    onActerDroits: (String, Set<Droit>) -> Unit,
    onPlacer: (String) -> Unit,
    onPlacerInvite: (String, Set<Droit>) -> String?,
    onLiberer: () -> Unit,
    onRetour: () -> Unit,
) {
    val c = GezeTheme.couleurs
    val liberer by rememberUpdatedState(onLiberer)
    // La place ouverte ne survit pas à l'écran.
    DisposableEffect(Unit) { fermerLaPlaceAuDispose { liberer() } }

    var prenom by remember { mutableStateOf("") }
    var droitsNouveau by remember { mutableStateOf(setOf(Droit.VENDRE)) }
    var message by remember { mutableStateOf<String?>(null) }

    Column(Modifier.fillMaxSize().background(c.fond).systemBarsPadding().imePadding()) {
        EnteteRetour("Pour qui ?", onRetour)
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 20.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            if (nomBoutique.isNotBlank()) Text(nomBoutique, color = c.attenue, fontSize = 14.sp)

            val qr = inviteEnCours.texteQr
            when {
                inviteEnCours.entre != null -> {
                    Text("${inviteEnCours.entre} est entré(e) dans la boutique.", color = c.entree, fontSize = 15.sp,
                        fontWeight = FontWeight.Bold)
                    BoutonClair("Fermer", surClic = onLiberer)
                }
                qr != null -> {
                    TitrePartie("À SCANNER SUR SON TÉLÉPHONE")
                    QrDessine(qr, modifier = Modifier.align(Alignment.CenterHorizontally))
                    Text("Encore ${inviteEnCours.secondesRestantes} s", color = c.attenue, fontSize = 13.sp,
                        modifier = Modifier.align(Alignment.CenterHorizontally))
                    inviteEnCours.refusEntree?.let { Text(it, color = c.sortie, fontSize = 13.5.sp) }
                    BoutonClair("Fermer la place", surClic = onLiberer)
                }
                inviteEnCours.enCours -> Text("Ouverture de la place…", color = c.attenue, fontSize = 14.sp)
            }
            inviteEnCours.message?.let { Text(it, color = c.sortie, fontSize = 13.5.sp) }

            TitrePartie("L'ÉQUIPE")
            if (equipe.isEmpty()) Text("Personne encore.", color = c.attenue, fontSize = 14.sp)
            equipe.forEach { op ->
                Column(
                    Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp))
                        .border(1.dp, c.ligne, RoundedCornerShape(16.dp)).padding(14.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    Text(op.nom, color = c.encre, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                    ChoixDroits(op.droits) { onActerDroits(op.id, it) }
                    BoutonClair("Ouvrir sa place") { onPlacer(op.id) }
                }
            }

            TitrePartie("QUELQU'UN DE NOUVEAU")
            ChampSaisie("Son prénom", prenom, { prenom = it; message = null })
            ChoixDroits(droitsNouveau) { droitsNouveau = it }
            message?.let { Text(it, color = c.sortie, fontSize = 13.5.sp) }
            BoutonPrincipal("Lui ouvrir une place") {
                message = onPlacerInvite(prenom, droitsNouveau)
                if (message == null) prenom = ""
            }
        }
    }
}

/** Un interrupteur par droit ; [surChange] reçoit l'ensemble modifié. */
@Composable
private fun ChoixDroits(droits: Set<Droit>, surChange: (Set<Droit>) -> Unit) {
    val c = GezeTheme.couleurs
    Droit.entries.forEach { d ->
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(LibellesDroits.libelle(d), Modifier.weight(1f), color = c.encre2, fontSize = 14.sp)
            Interrupteur(d in droits, LibellesDroits.libelle(d)) { oui ->
                surChange(if (oui) droits + d else droits - d)
            }
        }
    }
}
