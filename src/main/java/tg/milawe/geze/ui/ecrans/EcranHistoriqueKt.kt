/*
 * Draws the history screen's header into the caller's column as two rows: a top bar and a
 * horizontally scrolling row of quick filter chips. Nothing here changes HistoriqueEtat directly.
 * Chips either pass an edited copy of the state to a callback, or set one of the caller's
 * MutableState<Boolean> flags for period, account, person, category or search. Whether search is
 * open comes in as rechercheOuverte, separate from the rechercheState flag that the loupe and
 * cross write. The parking flag in the state picks which last group of chips is shown.
 */
package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import tg.milawe.geze.domain.Categorie
import tg.milawe.geze.domain.TypeEngin
import tg.milawe.geze.domain.TypeOperation
import tg.milawe.geze.ui.HistoriqueEtat
import tg.milawe.geze.ui.composants.BoutonIcone
import tg.milawe.geze.ui.composants.IcEffacer
import tg.milawe.geze.ui.composants.IcLoupe
import tg.milawe.geze.ui.composants.IcRetour
import tg.milawe.geze.ui.composants.clicNomme
import tg.milawe.geze.ui.theme.GezeColors

/**
 * Bandeau de l'historique : bouton retour, puis soit le champ de recherche,
 * soit le titre et la loupe ; en dessous, la rangée des filtres rapides
 * (période, compte, entrées/sorties, réappros, puis types d'engins en mode
 * parking, ou personne et catégorie sinon).
 */
@Composable
private fun ColumnScope.ecranHistoriqueBandeau(onRetour: () -> Unit, colors: GezeColors, rechercheOuverte: Boolean, onRecherche: (String) -> Unit, etat: HistoriqueEtat, requester: FocusRequester, rechercheState: MutableState<Boolean>, periodeActive: Boolean, compteActif: Boolean, compte: String?, onFiltreEntree: (HistoriqueEtat) -> Unit, reapprosActif: Boolean, onReappros: (HistoriqueEtat) -> Unit, personne: String?, categorie: Categorie?, periodeState: MutableState<Boolean>, compteState: MutableState<Boolean>, onEnginFiltre: (TypeEngin) -> Unit, personneState: MutableState<Boolean>, categorieState: MutableState<Boolean>) {
    // Top bar with the back button first, then either the open search field or the centred title
    // with its loupe.
    Row(Modifier.padding(horizontal = 10.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        BoutonIcone("Revenir", onRetour, bordure = colors.carteLigne) { m -> IcRetour(m, colors.carteInk) }
        Spacer(Modifier.width(8.dp))
        // The loupe and the cross only write rechercheState, so this branch switches on a later
        // recomposition, once the caller passes the new value back in as rechercheOuverte.
        if (rechercheOuverte) {
            // Barre de recherche ouverte : loupe, champ de saisie et croix d'effacement.
            Row(
                Modifier
                    .weight(1f)
                    .clip(RoundedCornerShape(12.dp))
                    .background(color = Color.White.copy(alpha = .07f))
                    .border(1.dp, colors.carteLigne, RoundedCornerShape(12.dp))
                    .padding(horizontal = 12.dp, vertical = 11.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                IcLoupe(Modifier.size(18.dp), colors.carteAttenue)
                Spacer(Modifier.width(8.dp))
                Box(Modifier.weight(1f)) {
                    // The field is controlled: it shows etat.requete, and every keystroke only
                    // reaches onRecherche, so the text changes only when the caller stores it back
                    // in the state. The requester lets the caller move focus into the field.
                    BasicTextField(
                        value = etat.requete,
                        onValueChange = onRecherche,
                        singleLine = true,
                        textStyle = TextStyle(color = colors.carteInk, fontSize = 15.sp),
                        cursorBrush = SolidColor(colors.carteOr),
                        modifier = Modifier
                            .fillMaxWidth()
                            .focusRequester(requester),
                    )
                    // The hint is drawn in the same Box over the field, and only while the query
                    // is empty, so it vanishes with the first character.
                    if (etat.requete.isEmpty()) Text("Désignation, personne, montant…", color = colors.carteAttenue, fontSize = 15.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                }
                Spacer(Modifier.width(8.dp))
                // Croix d'effacement : vide la requête et referme la recherche.
                Box(
                    Modifier
                        .size(38.dp)
                        .clip(RoundedCornerShape(12.dp))
                        .border(1.dp, colors.carteLigne, RoundedCornerShape(12.dp))
                        .clickable(onClickLabel = "Effacer") { onRecherche(""); rechercheState.value = false },
                    contentAlignment = Alignment.Center,
                ) { IcEffacer(Modifier.size(15.dp), colors.carteInk) }
            }
        } else {
            // weight(1f) gives the title all the width between the back button and the 38 dp
            // loupe, and the text is centred inside that space.
            Text("Historique", color = colors.carteInk, fontSize = 18.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Serif, modifier = Modifier.weight(1f), textAlign = TextAlign.Center)
            // Loupe : ouvre la recherche.
            Box(
                Modifier
                    .size(38.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .border(1.dp, colors.carteLigne, RoundedCornerShape(12.dp))
                    .clicNomme("Rechercher") { rechercheState.value = true },
                contentAlignment = Alignment.Center,
            ) { IcLoupe(Modifier.size(18.dp), colors.carteInk) }
        }
    }

    // Les filtres rapides, dans une rangée qui défile horizontalement.
    Row(
        Modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState())
            .padding(horizontal = 16.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // When a period is active the chip shows that period's label instead of the generic word.
        // calendrier gives it the calendar icon.
        ChipFiltre(if (periodeActive) etat.libellePeriode else "Période", periodeActive, colors.carteOr, calendrier = true, surBandeau = true) { periodeState.value = true }
        if (compteActif) {
            // A null compte means no account is chosen, so the chip reads "Compte" and is
            // unselected; a chosen account becomes both the label and the selected look.
            ChipFiltre(compte ?: "Compte", compte != null, colors.carteOr, surBandeau = true) { compteState.value = true }
        }
        // Tapping toggles the entry filter: with filtreType already ENTREE it becomes null,
        // otherwise ENTREE. It also clears queReappros, so the type filter and the restock filter
        // never stay on together after this tap.
        ChipFiltre("Entrées", etat.filtreType == TypeOperation.ENTREE, colors.carteEntree, surBandeau = true) { onFiltreEntree(etat.copy(filtreType = if (etat.filtreType == TypeOperation.ENTREE) null else TypeOperation.ENTREE, queReappros = false)) }
        // Same toggle for outflows. The state still goes through onFiltreEntree, as for entries.
        ChipFiltre("Sorties", etat.filtreType == TypeOperation.SORTIE, colors.carteSortie, surBandeau = true) { onFiltreEntree(etat.copy(filtreType = if (etat.filtreType == TypeOperation.SORTIE) null else TypeOperation.SORTIE, queReappros = false)) }

        if (reapprosActif) {
            // This is the mirror of the Entrées and Sorties toggles: it flips queReappros and sets
            // filtreType to null. After any of the three chips is tapped, at most one of them
            // shows as selected.
            ChipFiltre("Réappros", etat.queReappros, colors.carteOr, surBandeau = true) { onReappros(etat.copy(queReappros = !etat.queReappros, filtreType = null)) }
        }
        // En mode parking : un chip par type d'engin présent sur la période (ou
        // déjà filtré), avec son nombre de passages ; sinon, personne et catégorie.
        if (etat.parking) {
            // Counts the period's passages per vehicle type id. For example, passages with ids 1,
            // 1 and 2 give {1=2, 2=1}.
            val parSorte = etat.passagesPeriode.groupingBy { it.typeEnginId }.eachCount()
            // The chips follow the order of etat.typesEngin, not the order of the counts.
            etat.typesEngin.forEach { type ->
                val nombre = parSorte[type.id] ?: 0
                // A type that is currently filtered stays visible even with zero passages, for
                // example as "Moto 0" after a period change, so it can still be tapped to drop the
                // filter.
                if (nombre > 0 || type.id == etat.filtreEnginId) {
                    // The label joins the name and the count. The tap hands over the whole type,
                    // and onEnginFiltre decides whether that selects it or clears it.
                    ChipFiltre("${type.nom} $nombre", etat.filtreEnginId == type.id, colors.carteOr, surBandeau = true) { onEnginFiltre(type) }
                }
            }
        } else {
            // Le chip porte le libellé du choix : c'est le filtre qui se voit.
            ChipFiltre(personne ?: "Personne", personne != null, colors.carteOr, surBandeau = true) { personneState.value = true }
            // Same pattern as the person chip: the chosen category's nom is the label, and a null
            // categorie shows the generic "Catégorie", unselected.
            ChipFiltre(categorie?.nom ?: "Catégorie", categorie != null, colors.carteOr, surBandeau = true) { categorieState.value = true }
        }
    }

}
