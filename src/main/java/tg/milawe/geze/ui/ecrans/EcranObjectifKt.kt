package tg.milawe.geze.ui.ecrans

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import kotlinx.datetime.LocalDate
import tg.milawe.geze.domain.Epargne
import tg.milawe.geze.ui.FicheObjectif
import tg.milawe.geze.ui.TextesEpargne
import tg.milawe.geze.ui.theme.GezeColors

// Shown only while the padlock date is still ahead and the goal is not reached.
private fun pastilleDuCadenas(fiche: FicheObjectif, aujourdhui: LocalDate): String? {
    val jusquAu = fiche.objectif.cadenasJusquau ?: return null
    // No badge from the padlock date itself onward, or once the goal is reached, even if the date
    // is still ahead.
    if (aujourdhui >= jusquAu || fiche.atteint) return null
    return "Fermé jusqu'au ${TextesEpargne.jourMois(jusquAu)}"
}

// A next payment beyond the current period gets the "Ensuite" prefix.
private fun etiquetteDuProchain(fiche: FicheObjectif, aujourdhui: LocalDate): String {
    val prochain = fiche.situation.prochain ?: return ""
    val periode = Epargne.periodeDe(fiche.objectif.rythme, aujourdhui)
    val quand = TextesEpargne.quand(prochain.jour, aujourdhui)
    val prefixe = quand.replaceFirstChar { it.lowercase() }
    // A payment falling on or before the last day of the current period keeps the plain label.
    if (prochain.jour <= periode.fin) return prefixe
    return "Ensuite · $prefixe"
}

private fun detailsDeLaFiche(fiche: FicheObjectif): List<Pair<String, String>> {
    val objectif = fiche.objectif
    val prochain = fiche.situation.prochain
    val rappel = fiche.rappel
    val casseLe = fiche.casseLe
    val jusquAu = objectif.cadenasJusquau
    // Null rows are dropped, so an absent padlock, series, next payment or witness removes its
    // line. A broken padlock shows instead of its end date.
    return listOfNotNull(
            "Rythme" to "${TextesEpargne.nomRythme(objectif.rythme)} · ${TextesEpargne.detailRythme(objectif.rythme, objectif.creation, rappel.jour).replaceFirstChar { it.lowercase() }}",
            "Commencé le" to TextesEpargne.jourMoisAnnee(objectif.creation),
            "Le rappel" to if (!rappel.actif) "Pas de rappel"
            else "${TextesEpargne.detailRythme(objectif.rythme, objectif.creation, rappel.jour)}, à ${rappel.heure} h",
            if (casseLe != null) "Cadenas" to "Cassé le ${TextesEpargne.jourMois(casseLe)}"
            else if (jusquAu != null) "Cadenas" to "Jusqu'au ${TextesEpargne.jourMoisAnnee(jusquAu)}"
            else null,
            TextesEpargne.serie(objectif.rythme, fiche.situation.serie)?.let { "Ta série" to it },
            if (prochain != null && fiche.dernier != null) "Encore" to run {
                // Counts the current payment too: with rang 3 of sur 5, three payments remain.
                // Zero or fewer still reads as the single last payment.
                val reste = prochain.sur - prochain.rang + 1
                if (reste <= 1) "1 versement · le ${TextesEpargne.jourMois(fiche.dernier)}"
                else "$reste versements · le dernier le ${TextesEpargne.jourMois(fiche.dernier)}"
            } else null,
            objectif.temoinNom?.let { "Le témoin" to it },
    )
}


@Composable
private fun boutonConfirmer(function: () -> Unit, state: MutableState<Boolean>) {
    val onConfirmer = remember(function) { {
        // Closes the dialog before running the confirmed action.
        ecranFicheObjectifSetState(state, false)
        function()
    } }
TextButton(onClick = onConfirmer) {
    Text("Modifier", color = CouleurAccent)
}
}

@Composable
private fun boutonGarder(state: MutableState<Boolean>, colors: GezeColors) {
    val onDismiss = remember { {
        ecranFicheObjectifSetState(state, false)
    } }
TextButton(onClick = onDismiss) {
Text("Garder", color = colors.encre)
}
}
