/*
 * Runs the parking entry screen: the user picks a vehicle type from the parking's existing types,
 * optionally picks a slot or category, then enters a note and an amount before collecting payment.
 * A secondary panel, toggled from the top bar, sends a typed plate to onReconnaitre instead. All
 * input lives in remembered state inside EcranEntreeParking. The tapped row sets champ, champ
 * picks the title, starting text and mode of the shared ClavierPk, and its onTerminer writes the
 * trimmed result back into the matching variable. "Encaisser" builds an EntreeParking from the
 * selected type, note, amount and choice and passes it to onEntrer.
 */
package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tg.milawe.geze.domain.Devise
import tg.milawe.geze.domain.EntreeParking
import tg.milawe.geze.domain.ModeTarif
import tg.milawe.geze.domain.Parking
import tg.milawe.geze.domain.Parkings
import tg.milawe.geze.domain.TypeEngin
import tg.milawe.geze.ui.composants.CarteParking
import tg.milawe.geze.ui.composants.ClavierPk
import tg.milawe.geze.ui.composants.Icones
import tg.milawe.geze.ui.composants.IlEngin
import tg.milawe.geze.ui.composants.ModeClavier
import tg.milawe.geze.ui.composants.RangeeDetailPk
import tg.milawe.geze.ui.formatMontant
import tg.milawe.geze.ui.theme.GezeTheme

// Écran Entrée : la prise d'un tarif spontané. Choisir le véhicule dans les engins déjà
// créés, puis encaisser.

private enum class ChampActif { NONE, PLAQUE, MONTANT, RECHERCHE }

/**
 * Entrée, à deux manières : prendre un tarif spontané (dominante) ou reconnaître une
 * plaque connue (secondaire).
 */
@Composable
fun EcranEntreeParking(
    parking: Parking,
    onEntrer: (EntreeParking) -> Unit,
    onReconnaitre: (String) -> Unit,
    onRetour: () -> Unit
) {
    val couleurs = GezeTheme.couleurs
    // An empty id matches no type, so no vehicle is selected until a tile is tapped.
    var enginId by remember { mutableStateOf("") }
    var plaque by remember { mutableStateOf("") }
    var montant by remember { mutableStateOf("") }
    var reconnaissance by remember { mutableStateOf(false) }
    // One variable holds the chosen slot or category, so the two chip rows below overwrite each
    // other's choice.
    var choix by remember { mutableStateOf<String?>(null) }
    var recherche by remember { mutableStateOf("") }
    var champ by remember { mutableStateOf(ChampActif.NONE) }
    val engins = parking.typesEngins
    // Resolved again on every recomposition: if no type has enginId, engin is null, and the slot,
    // category and note/amount sections stay hidden while "Encaisser" is inactive.
    val engin = engins.firstOrNull { it.id == enginId }

    Column(Modifier.fillMaxSize().background(couleurs.fond).statusBarsPadding()) {
        // Barre du haut : retour · nom du parking
        Row(
            modifier = Modifier.fillMaxWidth().padding(start = 8.dp, end = 16.dp).height(54.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Clears the note, amount, choice, search text and recognition panel before calling
            // onRetour; enginId and champ keep their values.
            IconButton(
                onClick = {
                    // Le retour vide la saisie en cours.
                    plaque = ""
                    montant = ""
                    reconnaissance = false
                    choix = null
                    recherche = ""
                    onRetour()
                },
                modifier = Modifier.size(44.dp)
            ) {
                Icon(Icones.flecheRetour, contentDescription = "Retour", tint = couleurs.encre, modifier = Modifier.size(20.dp))
            }
            Text(parking.nom.ifEmpty { "Parking" }, color = couleurs.encre, fontSize = 17.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.width(8.dp))
            // Each tap on this label shows or hides the recognition panel.
            Text(
                "Plaque connue",
                color = couleurs.attenue,
                fontSize = 13.sp,
                modifier = Modifier.clickable { reconnaissance = !reconnaissance }
            )
        }
        HorizontalDivider(color = couleurs.ligne)

        // Reconnaître une plaque déjà enregistrée.
        if (reconnaissance) {
            Column(
                Modifier.fillMaxWidth().padding(14.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Tapping the row only sets champ to RECHERCHE; the text is typed in ClavierPk and
                // comes back through its onTerminer.
                RangeeDetailPk(
                    Icones.plaque,
                    rowTitre = if (recherche.isBlank()) "Plaque à reconnaître" else recherche,
                    rowSous = "",
                    surClic = { champ = ChampActif.RECHERCHE }
                )
                // Active only when the search text is not blank. The text reaching onReconnaitre
                // has already been trimmed by onTerminer.
                BoutonPrincipalPk("Reconnaître", actif = recherche.isNotBlank()) {
                    onReconnaitre(recherche)
                }
            }
            HorizontalDivider(color = couleurs.ligne)
        }

        // Everything below the top bar and the optional panel scrolls vertically as one column.
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Choisir le véhicule dans les engins existants ; le tarif s'écrit sous le nom.
            LazyVerticalGrid(
                columns = GridCells.Fixed(2),
                modifier = Modifier.heightIn(max = 560.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Tiles are keyed by type id. Selecting a type clears the choice and amount,
                // because the slots and categories belong to the previously selected type, but the
                // note is kept.
                items(engins, key = { it.id }) { e ->
                    TuileEngin(
                        engin = e, actif = engin?.id == e.id,
                        devise = parking.devise,
                        modifier = Modifier,
                        surClic = { enginId = e.id; choix = null; montant = "" }
                    )
                }
            }

            // Un second appui sur le choix déjà retenu le retire.
            engin?.takeIf { it.demanderEmplacement }?.let { e ->
                Text(
                    e.libelleEmplacement?.takeIf { it.isNotBlank() } ?: "N° d'emplacement",
                    color = couleurs.attenue,
                    fontSize = 12.5.sp,
                    fontWeight = FontWeight.SemiBold
                )
                // Each chip row gets its own horizontal scroll state, so long lists of slots
                // scroll independently of categories.
                Row(
                    Modifier.horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // A slot chip shows as selected when choix equals its text. If a category has
                    // the same text, the chip with that text in the category row shows as selected
                    // too.
                    e.emplacements.forEach { s ->
                        FilterChip(
                            selected = choix == s,
                            onClick = { choix = if (choix == s) null else s },
                            label = { Text(s) }
                        )
                    }
                }
            }
            // Shown only when the selected type asks for a category; the label falls back to
            // "Catégorie" when libelleCategorie is null or blank.
            engin?.takeIf { it.demanderCategorie }?.let { e ->
                Text(
                    e.libelleCategorie?.takeIf { it.isNotBlank() } ?: "Catégorie",
                    color = couleurs.attenue,
                    fontSize = 12.5.sp,
                    fontWeight = FontWeight.SemiBold
                )
                Row(
                    Modifier.horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Picking a category replaces any slot already chosen, since both rows write
                    // to choix.
                    e.categories.forEach { s ->
                        FilterChip(
                            selected = choix == s,
                            onClick = { choix = if (choix == s) null else s },
                            label = { Text(s) }
                        )
                    }
                }
            }

            // The note and amount fields appear only once a vehicle type is selected.
            if (engin != null) {
                CarteParking(padding = 14.dp) {
                    RangeeDetailPk(
                        Icones.plaque,
                        rowTitre = if (plaque.isBlank()) "Note (numéro, destination…)" else plaque,
                        rowSous = "",
                        surClic = { champ = ChampActif.PLAQUE }
                    )
                    Spacer(Modifier.height(8.dp))
                    // With montant "500" the row shows "500" followed by a space and the currency
                    // code; when empty it shows the placeholder with the code in parentheses.
                    RangeeDetailPk(
                        Icones.prix,
                        rowTitre = if (montant.isBlank()) "Montant (${parking.devise.code})" else "$montant ${parking.devise.code}",
                        rowSous = "",
                        surClic = { champ = ChampActif.MONTANT }
                    )
                }
            }
            Spacer(Modifier.height(16.dp))
            // The button is active only while engin is non-null, and engin!! in the click handler
            // depends on that. The amount goes out as the raw string and may be empty, and choix
            // may be null.
            BoutonPrincipalPk("Encaisser", actif = engin != null) {
                onEntrer(EntreeParking(engin!!.id, plaque, montant, choix))
            }
        }
        // The keyboard stays in the composition at all times; with champ NONE it gets an empty
        // title and empty starting text.
        ClavierPk(
            titre = when (champ) {
                ChampActif.PLAQUE -> "Note (numéro, destination…)"
                ChampActif.MONTANT -> "Montant (${parking.devise.code})"
                ChampActif.RECHERCHE -> "Plaque à reconnaître"
                else -> ""
            },
            valeurInitiale = when (champ) {
                // A plate equal to "Sans plaque" is not shown as editable text, so the keyboard
                // opens empty.
                ChampActif.PLAQUE -> plaque.takeIf { it != "Sans plaque" }.orEmpty()
                ChampActif.MONTANT -> montant
                ChampActif.RECHERCHE -> recherche
                else -> ""
            },
            mode = if (champ == ChampActif.MONTANT) ModeClavier.NOMBRE else ModeClavier.TEXTE,
            onTerminer = { s ->
                val propre = s.trim().ifBlank { null }
                when (champ) {
                    // Input is trimmed and blank input becomes an empty string: "  AB 12 " is
                    // stored as "AB 12", "   " as "". After any field is saved, champ goes back to
                    // NONE.
                    ChampActif.PLAQUE -> plaque = propre.orEmpty()
                    ChampActif.MONTANT -> montant = propre.orEmpty()
                    ChampActif.RECHERCHE -> recherche = propre.orEmpty()
                    else -> {}
                }
                champ = ChampActif.NONE
            },
            onFermer = { champ = ChampActif.NONE }
        )
    }
}
