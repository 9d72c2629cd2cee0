package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import kotlinx.datetime.LocalDate

import tg.milawe.geze.domain.BilanParking
import tg.milawe.geze.domain.Devise
import tg.milawe.geze.domain.Onglet
import tg.milawe.geze.domain.Operateur
import tg.milawe.geze.domain.PlageDates
import tg.milawe.geze.domain.RegleJour
import tg.milawe.geze.domain.Tarifs
import tg.milawe.geze.domain.TypeEngin
import tg.milawe.geze.domain.Ventes
import tg.milawe.geze.ui.FenetreVentes
import tg.milawe.geze.ui.ResumePassage
import tg.milawe.geze.ui.composants.Bandeau
import tg.milawe.geze.ui.composants.BarreOnglets
import tg.milawe.geze.ui.composants.DialoguePlage
import tg.milawe.geze.ui.formatMontant
import tg.milawe.geze.ui.theme.GezeTheme

/**
 * Tableau de bord du parking : deux gros boutons **Entrée** / **Sortie**, le chiffre d'affaires,
 * la ventilation par type d'engin, les dernières sorties, et la barre d'onglets en bas.
 */
@Composable
fun EcranParking(
    patron: Boolean = false,
    surSupprimerPassage: (String) -> Unit = {},
    nomParking: String,
    bilan: BilanParking,
    types: List<TypeEngin>,
    devise: Devise,
    regle: RegleJour,
    enPoste: Operateur?,
    nbDettes: Int,
    onglets: List<Onglet>,
    surOnglet: (Onglet) -> Unit,
    surNouvelle: () -> Unit,
    surEntree: () -> Unit,
    surSortie: () -> Unit,
    surDedans: () -> Unit,
    /** Réimprimer le ticket d'entrée du véhicule sélectionné via la [FeuillePassage]. */
    surReimprimer: (tg.milawe.geze.domain.Passage) -> Unit = {},
  /** Lance le *reçu de sortie* du passage choisi. */
  surRecu: (tg.milawe.geze.domain.Passage) -> Unit = {},
  /** Pied du ticket d'entrée calculé pour le passage choisi — l'aperçu de la feuille. */
  apercuPapier: (tg.milawe.geze.domain.Passage) -> List<tg.milawe.geze.domain.LigneRendue> = { emptyList() },
  /** Pied du reçu de sortie calculé pour le passage choisi — l'aperçu de la feuille. */
  piedApercu: (tg.milawe.geze.domain.Passage) -> List<tg.milawe.geze.domain.LigneRendue> = { emptyList() },
    /** L'**appareil** a-t-il une imprimante choisie ? */
  imprimanteChoisie: Boolean = false,
  impressionEnCours: Boolean = false,
  /** Fenêtre de calcul courante. */
  fenetre: FenetreVentes? = FenetreVentes.JOUR,
  plage: PlageDates? = null,
  surFenetre: (FenetreVentes) -> Unit = {},
  surPlage: (LocalDate, LocalDate) -> Unit = { _, _ -> },
  lignesNeuves: Set<String> = emptySet(),
  surRetour: (() -> Unit)?,
) {
  val couleurs = GezeTheme.couleurs
  // Lookup by id; if two types share an id, the last one wins.
  val typesParId = types.associateBy { it.id }

  // Passage dont la fiche est ouverte (null = fermée), gardé par rememberSaveable.
  var selectionne by rememberSaveable { mutableStateOf<String?>(null) }

  // Dialogue de choix d'une plage de dates, ouvert depuis le bandeau.
  var dialoguePlage by remember { mutableStateOf(false) }
  // Plain remember, not rememberSaveable: unlike the selected passage, an open date dialogue
  // closes on a configuration change.
  if (dialoguePlage) {
    DialoguePlage(
      initial = plage ?: PlageDates.TOUT,
      surValider = { debut, fin -> surPlage(debut, fin); dialoguePlage = false },
      surFermer = { dialoguePlage = false },
    )
  }

  Box(Modifier.fillMaxSize().background(couleurs.fond).navigationBarsPadding()) {
    Column(Modifier.fillMaxSize()) {
      Bandeau {
        if (surRetour != null) {
          // The back arrow appears only when a surRetour action is supplied.
          Text("←", modifier = Modifier.clickable(onClick = surRetour), color = couleurs.surEncre, fontSize = 17.sp)
        }
        // Nom du parking et poste de l'opérateur en service.
        Column(Modifier.weight(1f)) {
          Text(nomParking, color = couleurs.or, fontWeight = FontWeight.SemiBold, fontSize = 17.sp)
          Text(
            enPoste?.poste ?: "",
            color = couleurs.surEncre,
            fontSize = 12.sp,
          )
        }
        // The period selector only raises the flag; the dialogue itself is composed above.
        Cloture(fenetre, plage, couleurs, surFenetre) { dialoguePlage = true }
      }

      Column(Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(horizontal = 16.dp)) {
        Spacer(Modifier.height(14.dp))

        // === Les deux gros boutons ===
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
          GrosBoutonPk("↓ Entrée", couleurs.entree, Modifier.weight(1f), onClick = surEntree)
          GrosBoutonPk("↑ Sortie", couleurs.encre, Modifier.weight(1f), onClick = surSortie)
        }

        // === Performance de la période choisie ===
        TitrePk(titrePeriodePk(fenetre, plage))
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
          Kpi(bilan.entrees.toString(), "entrées", Modifier.weight(1f))
          Kpi(bilan.sorties.toString(), "sorties", Modifier.weight(1f))
          Kpi(formatMontant(bilan.encaisse, devise), "encaissé", Modifier.weight(1f), miseEnAvant = true)
        }
        if (bilan.sortiesParEngin.isNotEmpty()) {
          // Types sort by their ordre; an unknown id gets 99 and goes after lower ordres. Names
          // are lowercased and get an "s" above one, e.g. 2 motos · 1 voiture; an unknown id shows
          // as "engin".
          val ventilation = bilan.sortiesParEngin.entries
            .sortedBy { typesParId[it.key]?.ordre ?: 99 }
            .joinToString(" · ") { (idType, nb) ->
              val nom = typesParId[idType]?.nom ?: "engin"
              "$nb ${nom.lowercase()}${if (nb > 1) "s" else ""}"
            }
          Text(
            text = ventilation,
            modifier = Modifier.padding(start = 4.dp, top = 8.dp),
            color = couleurs.attenue,
            fontSize = 12.sp,
          )
        }

        // === Sorties de la période ===
        if (bilan.dernieresSorties.isNotEmpty()) {
          TitrePk("SORTIES")
          CartePk {
            bilan.dernieresSorties.take(30).forEachIndexed { i, p ->
              val engin = typesParId[p.typeEnginId]
              // Passages with no exit time are stamped with their entry time instead.
              val ms = p.sortieMillis ?: p.entreeMillis
              LigneSortiePk(
                trace = ms,
                icone = engin?.icone ?: "moto",
                nom = p.plaque ?: Ventes.numeroTexte(p.numero, p.prefixe),
                sansPlaque = p.plaque == null,
                remorque = p.plaqueRemorque,
                prix = if (p.sansPayer) "—" else formatMontant(p.montant, devise),
                dette = p.sansPayer,
                neuf = p.id in lignesNeuves,
                key = p.id,
                onClick = { selectionne = p.id },
              )
              // Separator between rows only, none after the last; it checks against the same
              // 30-row cap, so with 45 exits the line is skipped after row 29.
              if (i < bilan.dernieresSorties.take(30).lastIndex) Ligne()
            }
          }
        }

        // Clears the tab bar overlaid at the bottom of the Box, so the last rows can scroll above
        // it.
        Spacer(Modifier.height(96.dp)) // laisse de la place sous la barre d'onglets
      }
    }

    // === Feuille d'un véhicule — imprimer son ticket d'entrée, le réimprimer ===
    val passageSelectionne = selectionne?.let { id -> bilan.dernieresSorties.firstOrNull { it.id == id } }
    // The sheet shows only while the selected id is still in dernieresSorties; if a new period
    // drops that passage, the sheet disappears even though selectionne keeps the id.
    if (passageSelectionne != null) {
      val engin = typesParId[passageSelectionne.typeEnginId]
      // With no exit time the duration ends at entry, so it reads as zero.
      val fin = passageSelectionne.sortieMillis ?: passageSelectionne.entreeMillis
      // The footer previews are remembered per id and modifieLe, so they are rebuilt only when
      // another passage is opened or this one is edited. Delete is offered only to the patron;
      // otherwise surSupprimer is null.
      FeuillePassage(
        passage = ResumePassage(
          id = passageSelectionne.id,
          typeEngin = engin?.nom ?: "Engin",
          icone = engin?.icone ?: "voiture",
          plaque = passageSelectionne.plaque,
          remorque = passageSelectionne.plaqueRemorque,
          couleur = passageSelectionne.couleur,
          numero = Ventes.numeroTexte(passageSelectionne.numero, passageSelectionne.prefixe),
          entre = passageSelectionne.entreeMillis,
          sorti = passageSelectionne.sortieMillis,
          dure = Tarifs.duree(passageSelectionne.entreeMillis, fin).texte(),
          montant = passageSelectionne.montant,
          enDette = passageSelectionne.sansPayer,
        ),
        devise = devise,
        surImprimer = { surReimprimer(passageSelectionne) },
        surImprimerRecu = { surRecu(passageSelectionne) },
        imprimanteChoisie = imprimanteChoisie,
        impressionEnCours = impressionEnCours,
        piedEntree = remember(passageSelectionne.id, passageSelectionne.modifieLe) { apercuPapier(passageSelectionne) },
        piedSortie = remember(passageSelectionne.id, passageSelectionne.modifieLe) { piedApercu(passageSelectionne) },
        surSupprimer = if (patron) ({ surSupprimerPassage(passageSelectionne.id) }) else null,
        surFermer = { selectionne = null },
      )
    }

    // Declared last in the Box, so it is drawn over the scrolling content and the vehicle sheet.
    BarreOnglets(
      onglets = onglets, actifId = Onglet.PARKING, nbDettes = nbDettes,
      surChoisir = surOnglet, surNouvelle = surNouvelle,
      modifier = Modifier.align(Alignment.BottomCenter),
    )

  }
}
