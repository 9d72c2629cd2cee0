/*
 * Handles the people screen: two handlers move a shared MutableState<PagePersonnes> between the
 * list page and other pages, and ListePersonnes draws the list page. The list keeps its own sort
 * choice and orders the fiches with it. It shows the owed-to-me and I-owe totals above a sort
 * dropdown, then passes the sorted fiches to a lazy column. Search, view mode, opening a fiche and
 * adding one are sent back to the caller through the callbacks it receives.
 */
package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import tg.milawe.geze.domain.Devise
import tg.milawe.geze.domain.FichePersonne
import tg.milawe.geze.domain.FichesPersonnes
import tg.milawe.geze.domain.TriPersonnes
import tg.milawe.geze.domain.aujourdHui
import tg.milawe.geze.ui.composants.Bandeau
import tg.milawe.geze.ui.composants.ListeDeroulante
import tg.milawe.geze.ui.composants.OptionDeroulante
import tg.milawe.geze.ui.theme.GezeTheme

private fun pageOf(state: MutableState<PagePersonnes>): PagePersonnes = state.value

// Retour : revient d'abord à la liste, sinon quitte l'écran.
private fun surRetourEcran(function: (Any?) -> Unit, state: MutableState<PagePersonnes>) {
    // Any page other than LISTE goes back to LISTE without calling function, so leaving the screen
    // takes two back presses from a detail page and only one from the list.
    if (pageOf(state) != PagePersonnes.LISTE) { setPage(state, PagePersonnes.LISTE) } else function(null)
}

// Revient à la liste seulement si l'enregistrement a réussi.
private fun surEnregistrer(function: (String, String, String) -> Boolean, personne: FichePersonne, state: MutableState<PagePersonnes>, nom: String, tel: String) {
    // A false result leaves the page unchanged, so the user stays on the form with the entered
    // name and phone.
    if (function(personne.personne.id, nom, tel)) setPage(state, PagePersonnes.LISTE)
}

// Liste avec totaux, vue liste / grille et classement.
@Composable
private fun ListePersonnes(
    fiches: List<FichePersonne>,
    recherche: String,
    enGrille: Boolean,
    surVue: (Boolean) -> Unit,
    surRecherche: (String) -> Unit,
    devise: Devise,
    surRetour: () -> Unit,
    surFiche: (String) -> Unit,
    surAjouter: () -> Unit,
) {
    val couleurs = GezeTheme.couleurs
    // The sort choice lives only in this composition and starts at RECENTS each time the list
    // enters it.
    val tri = remember { mutableStateOf(TriPersonnes.RECENTS) }
    // Sorting runs again on every recomposition, using the current fiches and the chosen sort.
    val triees = FichesPersonnes.ranger(fiches, triFromState(tri))
    // The date is read once, so every row compares against the same day while the screen is shown.
    val aujourdhui = remember { aujourdHui() }

    Column(
        modifier = Modifier.fillMaxSize().background(couleurs.surface).navigationBarsPadding()
    ) {
        Bandeau(espacement = 14.dp, contenu = {
            bandeauContent(recherche, surRecherche, surRetour, enGrille, surVue, surAjouter, this)
        })

        Column(
            modifier = Modifier.padding(start = 16.dp, end = 16.dp, top = 12.dp, bottom = 4.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // Totaux on me doit / je dois, alignés sur 2 colonnes égales.
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Positive and negative balances are summed separately. For du values 500, -200
                // and -300, onMeDoit is 500 and jeDois is -500.
                val onMeDoit = fiches.filter { it.du > 0 }.sumOf { it.du }
                Repere("ON ME DOIT", onMeDoit, couleurs.entree, devise, Modifier.weight(1f))
                val jeDois = fiches.filter { it.du < 0 }.sumOf { it.du }
                // Negating the sum makes the amount owed show as a positive 500.
                Repere("JE DOIS", -jeDois, couleurs.sortie, devise, Modifier.weight(1f))
            }

            // There is one option for each TriPersonnes entry, in declaration order.
            ListeDeroulante(
                options = TriPersonnes.entries.map { OptionDeroulante(it, it.libelle, it.sous) },
                selection = triFromState(tri),
                surChoix = { setTri(tri, it) },
                etiquetteFloue = "Ranger par",
            )
        }

        // Contenu défilant.
        val apresListe: LazyListScope.() -> Unit = remember(triees, recherche, couleurs, enGrille, devise, surFiche, aujourdhui) {
            { lazyContent(triees, enGrille, recherche, couleurs, devise, surFiche, aujourdhui, this) }
        }
        // The content lambda is rebuilt only when one of its remember keys changes by equality.
        // weight(1f) gives the list the height left below the banner and totals.
        LazyColumn(
            modifier = Modifier.weight(1f).padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            content = apresListe,
        )
    }
}
