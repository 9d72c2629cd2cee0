package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tg.milawe.geze.domain.ColonneExport
import tg.milawe.geze.domain.Operation
import tg.milawe.geze.domain.Passage
import tg.milawe.geze.ui.GroupeHistorique
import tg.milawe.geze.ui.HistoriqueEtat
import tg.milawe.geze.ui.formatMontant
import tg.milawe.geze.ui.ResumePassage
import tg.milawe.geze.ui.theme.GezeTheme

/**
 * The "tnum" font feature gives every digit the same width, so amounts line up from one group to
 * the next.
 */
private val chiffresTab = TextStyle(fontFeatureSettings = "tnum")

/** En-tête d'un groupe de l'historique : mois éventuel, libellé, nombre d'opérations et solde net. */
@Composable
private fun EnteteGroupe(historique: GroupeHistorique, etat: HistoriqueEtat) {
        val c = GezeTheme.couleurs
        // Cartouche « mois » suivi d'un trait qui occupe le reste de la largeur.
        if (historique.mois != null) {
            Row(
                Modifier.fillMaxWidth().padding(start = 20.dp, top = 20.dp, end = 20.dp, bottom = 2.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    historique.mois,
                    color = c.or,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Bold,
                    letterSpacing = 1.4.sp,
                )
                Spacer(Modifier.width(10.dp))
                Box(Modifier.weight(1f).height(1.dp).background(c.ligne))
            }
        }
        Row(
            Modifier
                .fillMaxWidth()
                .padding(start = 20.dp, top = 12.dp, end = 20.dp, bottom = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                historique.libelle.uppercase() + "  ·  ${historique.operations.size}",
                modifier = Modifier.weight(1f),
                color = c.attenue,
                fontSize = 10.sp,
                letterSpacing = 1.sp,
            )
            // When etat.masque is set, only the amount is hidden; the label and the operation
            // count stay.
            if (!etat.masque) {
                Text(
                    (if (historique.net >= 0) "+" else "") + formatMontant(historique.net, etat.devise),
                    color = if (historique.net >= 0) c.entree else c.sortie,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    style = chiffresTab,
                )
            }
        }
    }

/** Ligne secondaire d'une opération : passage (titre et durée), personne, catégorie et
 * compte, séparés par un point médian ; null quand il n'y a rien à afficher. */
internal fun sousTitreDe(
    op: Operation,
    nomsPersonnes: Map<String, String>,
    nomsCategories: Map<String, String>,
    nomsComptes: Map<String, String>,
    passage: ResumePassage? = null,
): String? {
    // An id missing from its map yields null and is dropped, so unknown people, categories or
    // accounts leave no empty slot.
    val parties = listOfNotNull(
        passage?.let { "${it.titre} · ${it.duree}" },
        op.personneId?.let { nomsPersonnes[it] },
        op.categorieId?.let { nomsCategories[it] },
        nomsComptes[op.compteId],
    )
    // Returns null instead of "" when nothing is left, e.g. no passage and every id unresolved.
    return parties.takeIf { it.isNotEmpty() }?.joinToString("  ·  ")
}

// Retire la colonne si elle est cochée, l'ajoute sinon.
internal fun toggleColonne(
    update: Boolean,
    c: ColonneExport,
    colonnes: MutableState<Set<ColonneExport>>,
) {
    val s = lireColonnes(colonnes)
    // Here update means the column is already checked, so it is removed. Because this is a set,
    // adding a present column or removing an absent one changes nothing.
    ecrireColonnes(colonnes, if (update) s - c else s + c)
}

internal fun validerSelection(
    onExporterColonnes: (Set<ColonneExport>) -> Unit,
    colonnes: MutableState<Set<ColonneExport>>,
    dialogueColonnes: MutableState<Boolean>,
) {
    // The current selection is exported before the dialogue flag is cleared.
    onExporterColonnes(lireColonnes(colonnes))
    setFlag(dialogueColonnes, false)
}

internal fun selectionnerPassage(onModifierPassage: (String) -> Unit, passage: Passage) {
    onModifierPassage(passage.id)
}
