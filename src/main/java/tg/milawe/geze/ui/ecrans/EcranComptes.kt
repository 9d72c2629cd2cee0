package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tg.milawe.geze.ui.CompteArchive
import tg.milawe.geze.ui.CompteResume
import tg.milawe.geze.ui.GezeViewModel
import tg.milawe.geze.ui.composants.Bandeau
import tg.milawe.geze.ui.composants.BoutonClair
import tg.milawe.geze.ui.composants.EnteteSimple
import tg.milawe.geze.ui.composants.Groupe
import tg.milawe.geze.ui.composants.IcPlus
import tg.milawe.geze.ui.composants.Segment
import tg.milawe.geze.ui.composants.Separateur
import tg.milawe.geze.ui.composants.TitreGroupe
import tg.milawe.geze.ui.formatMontant
import tg.milawe.geze.ui.theme.GezeTheme

/** Ce que la page des comptes superpose : l'ajout, la modification ou la suppression d'un compte. */
private sealed interface DialogueComptes {
    data object Ajouter : DialogueComptes
    data class Changer(val compte: CompteResume) : DialogueComptes
    data class Supprimer(val compte: CompteArchive) : DialogueComptes
}

/**
 * Mes comptes : les comptes de l'activité courante avec leur solde, puis les comptes archivés.
 * Toucher un compte ouvre sa fiche ; on en ajoute, modifie, archive, restaure ou supprime
 * définitivement.
 */
@Composable
fun EcranComptes(
    vm: GezeViewModel,
    surOuvrirCompte: (String) -> Unit,
    surRetour: () -> Unit,
) {
    val c = GezeTheme.couleurs
    val accueil by vm.accueil.collectAsState()
    val archives by vm.comptesArchives.collectAsState()
    val devise = accueil.devise
    var dialogue by remember { mutableStateOf<DialogueComptes?>(null) }

    Column(Modifier.fillMaxSize().background(c.fond).navigationBarsPadding()) {
        Bandeau { EnteteSimple("Mes comptes", "Caisse, portefeuille, banque…", surRetour) }
        Column(Modifier.fillMaxWidth().weight(1f).verticalScroll(rememberScrollState())) {
            TitreGroupe("COMPTES")
            Groupe {
                if (accueil.comptes.isEmpty()) {
                    Text("Aucun compte.", Modifier.padding(16.dp), color = c.attenue, fontSize = 13.sp)
                }
                accueil.comptes.forEachIndexed { i, compte ->
                    if (i > 0) Separateur()
                    Row(
                        Modifier.fillMaxWidth().clickable(onClickLabel = "Ouvrir ${compte.nom}") { surOuvrirCompte(compte.id) }
                            .padding(horizontal = 14.dp, vertical = 12.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Column(Modifier.weight(1f)) {
                            Text(compte.nom, color = c.encre, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                            Text(
                                if (compte.nbOperations > 1) "${compte.nbOperations} opérations" else "${compte.nbOperations} opération",
                                color = c.attenue, fontSize = 11.5.sp,
                            )
                        }
                        Text(
                            if (accueil.soldesComptesMasques) "•••" else formatMontant(compte.solde, devise),
                            color = if (compte.solde < 0) c.sortie else c.encre, fontSize = 14.sp, fontWeight = FontWeight.Bold,
                        )
                        Spacer(Modifier.width(8.dp))
                        Segment("Modifier", false, compact = true) { dialogue = DialogueComptes.Changer(compte) }
                    }
                }
            }
            Spacer(Modifier.height(12.dp))
            BoutonClair(
                "Ajouter un compte", Modifier.padding(horizontal = 16.dp),
                icone = { IcPlus(Modifier.width(16.dp).height(16.dp), c.encre) },
            ) { dialogue = DialogueComptes.Ajouter }

            if (archives.isNotEmpty()) {
                TitreGroupe("ARCHIVÉS")
                Groupe {
                    archives.forEachIndexed { i, compte ->
                        if (i > 0) Separateur()
                        Column(Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 12.dp)) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Text(compte.nom, Modifier.weight(1f), color = c.encre, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                                Text(formatMontant(compte.solde, devise), color = c.attenue, fontSize = 14.sp)
                            }
                            Spacer(Modifier.height(8.dp))
                            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                Segment("Restaurer", false, compact = true) { vm.restaurerCompte(compte.id) }
                                Segment("Supprimer", false, compact = true) { dialogue = DialogueComptes.Supprimer(compte) }
                            }
                        }
                    }
                }
            }
            Spacer(Modifier.height(28.dp))
        }
    }

    when (val d = dialogue) {
        null -> Unit
        DialogueComptes.Ajouter -> DialogueCompte(
            titre = "Nouveau compte", nom = "", solde = 0L, peutArchiver = false,
            surValider = { nom, solde -> vm.ajouterCompte(nom, solde); dialogue = null },
            surArchiver = {},
            surFermer = { dialogue = null },
        )
        is DialogueComptes.Changer -> DialogueCompte(
            titre = "Modifier le compte", nom = d.compte.nom, solde = d.compte.soldeInitial,
            peutArchiver = accueil.comptes.size > 1,
            surValider = { nom, solde ->
                vm.modifierCompte(d.compte.id, nom, solde, d.compte.coutEstime)
                dialogue = null
            },
            surArchiver = { vm.archiverCompte(d.compte.id); dialogue = null },
            surFermer = { dialogue = null },
        )
        is DialogueComptes.Supprimer -> AlertDialog(
            onDismissRequest = { dialogue = null },
            title = { Text("Supprimer « ${d.compte.nom} » ?") },
            text = {
                Text(
                    "Le compte, ses ${d.compte.nbEffacees} opérations et ses ${d.compte.nbDettes} dettes " +
                        "seront effacés pour de bon. Cela ne se défait pas.",
                )
            },
            confirmButton = {
                TextButton({ vm.supprimerCompteDefinitivement(d.compte.id); dialogue = null }) {
                    Text("Supprimer", color = c.sortie)
                }
            },
            dismissButton = { TextButton({ dialogue = null }) { Text("Annuler") } },
        )
    }
}

/** Le nom et le solde initial d'un compte ; le solde se tape en chiffres seuls. */
@Composable
private fun DialogueCompte(
    titre: String,
    nom: String,
    solde: Long,
    peutArchiver: Boolean,
    surValider: (nom: String, solde: Long) -> Unit,
    surArchiver: () -> Unit,
    surFermer: () -> Unit,
) {
    var nomSaisi by remember { mutableStateOf(nom) }
    var chiffres by remember { mutableStateOf(if (solde == 0L) "" else solde.toString()) }
    AlertDialog(
        onDismissRequest = surFermer,
        title = { Text(titre) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                OutlinedTextField(nomSaisi, { nomSaisi = it }, label = { Text("Nom") }, singleLine = true)
                OutlinedTextField(
                    chiffres, { t -> chiffres = t.filter { it.isDigit() }.take(12) },
                    label = { Text("Solde de départ") }, singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                )
                if (peutArchiver) {
                    TextButton(surArchiver) { Text("Archiver ce compte") }
                }
            }
        },
        confirmButton = {
            TextButton({ surValider(nomSaisi, chiffres.toLongOrNull() ?: 0L) }, enabled = nomSaisi.isNotBlank()) {
                Text("Enregistrer")
            }
        },
        dismissButton = { TextButton(surFermer) { Text("Annuler") } },
    )
}
