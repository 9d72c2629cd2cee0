package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Label
import androidx.compose.material.icons.automirrored.filled.MenuBook
import androidx.compose.material.icons.filled.BarChart
import androidx.compose.material.icons.filled.Calculate
import androidx.compose.material.icons.filled.GridView
import androidx.compose.material.icons.filled.Insights
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.LocalParking
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.Savings
import androidx.compose.material.icons.outlined.LocalParking
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Lays out the home-screen door buttons in rows, depending on the access flags.
@Composable
private fun PortesAccueil(
    boutique: Boolean,
    peutAnalyse: Boolean,
    surArticles: () -> Unit,
    surClients: () -> Unit,
    surStock: () -> Unit,
    surAnalyse: () -> Unit,
    surRapports: () -> Unit,
    surComptes: () -> Unit,
    surCalculatrice: () -> Unit,
    surJournal: (() -> Unit)? = null,
    surGezeWeb: (() -> Unit)? = null,
    surPersonnes: () -> Unit,
    surCategories: () -> Unit,
    surEpargne: (() -> Unit)? = null,
    parking: Boolean = false,
    surParking: () -> Unit = {},
    surDedans: () -> Unit = {},
    surMonParking: (() -> Unit)? = null,
) {
    // Ligne 1 : les portes métier, pleine largeur (weight identique → largeurs égales).
    // Ligne 2 : les actions secondaires, pleine largeur.
    Column(modifier = Modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(start = 0.dp, top = 12.dp, bottom = 2.dp),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.Top
        ) {
            // Parking is tested before boutique, so when both flags are set the parking doors win.
            if (parking) {
                // Parking : ligne 1 — jusqu'à 5 portes.
                PorteAccueil("Parking", surParking, Modifier.weight(1f)) {
                    Icon(Icons.Outlined.LocalParking, null, modifier = Modifier.size(24.dp), tint = Or)
                }
                PorteAccueil("Dedans", surDedans, Modifier.weight(1f)) {
                    Icon(Icons.Default.GridView, null, modifier = Modifier.size(24.dp), tint = Or)
                }
                if (peutAnalyse) {
                    PorteAccueil("Analyse", surAnalyse, Modifier.weight(1f)) {
                        Icon(Icons.Default.Insights, null, modifier = Modifier.size(24.dp), tint = Or)
                    }
                    PorteAccueil("Rapports", surRapports, Modifier.weight(1f)) {
                        Icon(Icons.Default.BarChart, null, modifier = Modifier.size(24.dp), tint = Or)
                    }
                }
                PorteAccueil("Calcul", surCalculatrice, Modifier.weight(1f)) {
                    Icon(Icons.Default.Calculate, null, modifier = Modifier.size(24.dp), tint = Or)
                }
                // Complète les 5 emplacements.
                val nbSlotsReels = if (peutAnalyse) 5 else 3
                // Spacers pad the row to five equal columns, so each door stays one fifth wide,
                // matching the other rows. Without peutAnalyse there are 3 doors plus 2 spacers.
                // With it there are 5 doors and no spacers.
                repeat(5 - nbSlotsReels) { androidx.compose.foundation.layout.Spacer(Modifier.weight(1f)) }
            } else
            if (boutique) {
                // Ligne 1 : portes métier de la boutique.
                PorteAccueil("Articles", surArticles, Modifier.weight(1f)) {
                    IconePorte(Or, Parchemin, modifier = Modifier.size(24.dp))
                }
                PorteAccueil("Clients", surClients, Modifier.weight(1f)) {
                    IconePorte(Or, Parchemin, modifier = Modifier.size(24.dp))
                }
                PorteAccueil("Stock", surStock, Modifier.weight(1f)) {
                    IconePorte(Or, Parchemin, modifier = Modifier.size(24.dp))
                }
                // No spacers follow in this branch. Without peutAnalyse the three doors split the
                // whole row, so each is a third wide rather than a fifth.
                if (peutAnalyse) {
                    PorteAccueil("Analyse", surAnalyse, Modifier.weight(1f)) {
                        Icon(Icons.Default.Insights, null, modifier = Modifier.size(24.dp), tint = Or)
                    }
                    PorteAccueil("Rapports", surRapports, Modifier.weight(1f)) {
                        Icon(Icons.Default.BarChart, null, modifier = Modifier.size(24.dp), tint = Or)
                    }
                }
            } else {
                // Ligne 1 : 5 portes métier.
                PorteAccueil("Comptes", surComptes, Modifier.weight(1f)) {
                    IconeCompte(Or, Parchemin, modifier = Modifier.size(24.dp))
                }
                PorteAccueil("Personnes", surPersonnes, Modifier.weight(1f)) {
                    Icon(Icons.Default.People, null, modifier = Modifier.size(24.dp), tint = Or)
                }
                PorteAccueil("Rapports", surRapports, Modifier.weight(1f)) {
                    Icon(Icons.Default.BarChart, null, modifier = Modifier.size(24.dp), tint = Or)
                }
                PorteAccueil("Catégories", surCategories, Modifier.weight(1f)) {
                    Icon(Icons.AutoMirrored.Filled.Label, null, modifier = Modifier.size(24.dp), tint = Or)
                }
                PorteAccueil("Calcul", surCalculatrice, Modifier.weight(1f)) {
                    Icon(Icons.Default.Calculate, null, modifier = Modifier.size(24.dp), tint = Or)
                }
            }
        }
        // Ligne 2 : actions secondaires en Row pleine largeur — mêmes poids qu'une
        // ligne de portes, donc mêmes largeurs à la pose.
        // Chaque action conditionnelle ajoute sa case ; ligne omise si aucune n'est posée.
        val actions = buildList<Triple<String, () -> Unit, @Composable () -> Unit>> {
            // The boutique first row has no Calcul door, so the calculator is offered here
            // instead.
            if (boutique) add(Triple("Calcul", surCalculatrice) { Icon(Icons.Default.Calculate, null, modifier = Modifier.size(24.dp), tint = Or) })
            // Épargne appears only when neither boutique nor parking is set, and a null callback
            // hides it.
            if (!boutique && !parking && surEpargne != null) add(Triple("Épargne", surEpargne) { Icon(Icons.Default.Savings, null, modifier = Modifier.size(24.dp), tint = Or) })
            // Journal seulement en boutique ou en parking.
            if ((boutique || parking) && surJournal != null) add(Triple("Journal", surJournal) { Icon(Icons.AutoMirrored.Filled.MenuBook, null, modifier = Modifier.size(24.dp), tint = Or) })
            // Gezé Web shows in every mode whenever a callback is given. A null callback is the
            // only way to hide it.
            if (surGezeWeb != null) add(Triple("Gezé Web", surGezeWeb) { Icon(Icons.Default.Language, null, modifier = Modifier.size(24.dp), tint = Or) })
            // Mon parking needs both the parking flag and a callback, so a parking screen given no
            // callback shows nothing here.
            if (parking && surMonParking != null) add(Triple("Mon parking", surMonParking) { Icon(Icons.Default.LocalParking, null, modifier = Modifier.size(24.dp), tint = Or) })
        }
        // An empty list skips the whole second row, including its top and bottom padding.
        if (actions.isNotEmpty()) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(top = 4.dp, bottom = 2.dp),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.Top
            ) {
                // Every action gets weight 1 and the spacers that follow fill up to five columns.
                // For example, two actions leave three spacers, so each action is one fifth wide.
                // At most three actions are added in any mode, so at least two spacers always
                // follow.
                for ((nom, action, icone) in actions) PorteAccueil(nom, action, Modifier.weight(1f)) { icone() }
                // Place libre alignée sur la grille 5 colonnes des rangées du dessus.
                repeat(5 - actions.size) { androidx.compose.foundation.layout.Spacer(Modifier.weight(1f)) }
            }
        }
    }
}
