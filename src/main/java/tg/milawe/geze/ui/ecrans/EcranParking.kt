/*
 * Renders the parking dashboard and a detail sheet for one vehicle pass, driven entirely by the
 * bilan, callbacks and flags passed in by the caller. EcranParking reads the chosen period from
 * fenetre or plage and reports changes back through surFenetre and surPlage, so the figures shown
 * only change when the caller supplies a new bilan. Tapping a recent exit stores that pass id, and
 * FeuillePassage then opens for the matching pass in bilan.dernieresSorties. The sheet keeps its
 * own delete-confirmation flag and shows an AlertDialog before calling surSupprimer and then
 * surFermer. Smaller helpers draw the cards, rows, KPI tiles and period segments shared by these
 * screens.
 */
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
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.MutableState
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontFamily
import tg.milawe.geze.domain.Passage
import tg.milawe.geze.ui.composants.BoutonIcone
import tg.milawe.geze.ui.composants.IcRetour
import tg.milawe.geze.ui.composants.LigneSupprimable
import tg.milawe.geze.ui.theme.GezeColors
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.ui.graphics.Color
import androidx.compose.foundation.border
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import tg.milawe.geze.domain.aujourdHui
import tg.milawe.geze.ui.libelleMois
import tg.milawe.geze.ui.libellePlage
import tg.milawe.geze.ui.composants.IcCalendrier
import tg.milawe.geze.ui.composants.IcQr
import tg.milawe.geze.ui.composants.Segment
import androidx.compose.foundation.BorderStroke
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.ExitToApp
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material.icons.filled.Print
import androidx.compose.material.icons.filled.Sms
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import tg.milawe.geze.domain.LigneRendue
import androidx.compose.foundation.layout.heightIn
import tg.milawe.geze.ui.composants.ApercuPapier
import tg.milawe.geze.ui.composants.EncartPassage
import tg.milawe.geze.ui.composants.IcCorbeille
import tg.milawe.geze.ui.composants.TonAlerte
import tg.milawe.geze.ui.composants.hauteurEcranDp
import tg.milawe.geze.ui.composants.IlEngin
import tg.milawe.geze.ui.composants.surbrillanceNouveaute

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
  // Index of vehicle types by id, used for every lookup below; if two types share an id,
  // associateBy keeps the last one in the list.
  val typesParId = types.associateBy { it.id }

  // Passage dont la fiche est ouverte (null = fermée), gardé par rememberSaveable.
  var selectionne by rememberSaveable { mutableStateOf<String?>(null) }

  // Dialogue de choix d'une plage de dates, ouvert depuis le bandeau.
  var dialoguePlage by remember { mutableStateOf(false) }
  // The dialogue starts on the caller's free range, or PlageDates.TOUT when none is active.
  // Validating forwards the dates and closes it, but the range is not stored here; it comes back
  // later through the plage parameter.
  if (dialoguePlage) {
    DialoguePlage(
      plage = plage ?: PlageDates.TOUT,
      surValider = { debut, fin -> surPlage(debut, fin); dialoguePlage = false },
      surFermer = { dialoguePlage = false },
    )
  }

  // The outer Box stacks the scrolling content, the vehicle sheet and the tab bar.
  // navigationBarsPadding keeps the bar above the system navigation area.
  Box(Modifier.fillMaxSize().background(couleurs.fond).navigationBarsPadding()) {
    Column(Modifier.fillMaxSize()) {
      Bandeau {
        if (surRetour != null) {
          // The back arrow is only drawn when the caller supplies surRetour, so the screen can
          // also act as a root tab.
          Text("←", modifier = Modifier.clickable(onClick = surRetour), color = couleurs.carteInk, fontSize = 17.sp)
        }
        // Nom du parking et poste de l'opérateur en service.
        Column(Modifier.weight(1f)) {
          Text(nomParking, color = couleurs.or, fontWeight = FontWeight.SemiBold, fontSize = 17.sp)
          // With no operator on duty this shows an empty string, so the header keeps its two-line
          // layout.
          Text(
            enPoste?.nom ?: "",
            color = couleurs.carteInk,
            fontSize = 12.sp,
          )
        }
        // A null fenetre is treated as JOUR, and the calendar tile only raises the local dialogue
        // flag opened above.
        SegmentsPeriodePk(fenetre ?: FenetreVentes.JOUR, plage, surFenetre) { dialoguePlage = true }
      }

      // weight(1f) gives the scroll column all the height left under the header, which keeps
      // verticalScroll inside a bounded height.
      Column(Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(horizontal = 16.dp)) {
        Spacer(Modifier.height(14.dp))

        // === Les deux gros boutons ===
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
          GrosBoutonPk("↓ Entrée", couleurs.entree, Modifier.weight(1f), surClic = surEntree)
          GrosBoutonPk("↑ Sortie", couleurs.encre, Modifier.weight(1f), surClic = surSortie)
        }

        // === Performance de la période choisie ===
        TitrePk(titrePeriodePk(fenetre ?: FenetreVentes.JOUR, plage))
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
          Kpi(bilan.entrees.toString(), "entrées", Modifier.weight(1f))
          Kpi(bilan.sorties.toString(), "sorties", Modifier.weight(1f))
          // Only the collected amount is tinted gold; entries and exits are plain counts shown as
          // text.
          Kpi(formatMontant(bilan.encaisse, devise), "encaissé", Modifier.weight(1f), or = true)
        }
        if (bilan.sortiesParEngin.isNotEmpty()) {
          // Builds one line of exits per vehicle type, ordered by the type's ordre, with unknown
          // ids placed at 99 and named "engin". For example, {moto: 1, voiture: 3} with ordre 1
          // and 2 gives "1 moto · 3 voitures". A plural "s" is only added when the count is above
          // 1.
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
            // At most 30 exits are listed, in the order bilan.dernieresSorties gives them.
            bilan.dernieresSorties.take(30).forEachIndexed { i, p ->
              val engin = typesParId[p.typeEnginId]
              // A pass with no exit time is dated by its entry time, so the row still shows a
              // time.
              val ms = p.sortieMillis ?: p.entreeMillis
              // A pass that left without paying shows "—". Otherwise the amount is shown, with a
              // null amount formatted as 0, and droiteEntree colours it with the entry colour.
              LignePassagePk(
                passage = p,
                engin = engin,
                sousTitre = momentPk(ms),
                droite = if (p.sansPayer) "—" else formatMontant(p.montant ?: 0L, devise),
                droiteOr = false,
                droiteEntree = !p.sansPayer,
                lignesNeuves = lignesNeuves,
                surClic = { selectionne = p.id },
              )
              // The divider goes between rows, not after the last one: with 3 rows, dividers
              // follow index 0 and 1 only.
              if (i < bilan.dernieresSorties.take(30).lastIndex) FiletPk()
            }
          }
        }

        // The 96 dp spacer keeps the last row from ending under the tab bar, which is drawn over
        // this column.
        Spacer(Modifier.height(96.dp)) // laisse de la place sous la barre d'onglets
      }
    }

    // === Feuille d'un véhicule — imprimer son ticket d'entrée, le réimprimer ===
    val passageSelectionne = selectionne?.let { id -> bilan.dernieresSorties.firstOrNull { it.id == id } }
    if (passageSelectionne != null) {
      val engin = typesParId[passageSelectionne.typeEnginId]
      // The duration is measured to the exit time, or to the entry time when there is no exit yet.
      val fin = passageSelectionne.sortieMillis ?: passageSelectionne.entreeMillis
      // ResumePassage flattens the pass for the sheet. A missing type falls back to the name
      // "Engin" and the icon "voiture", and the ticket number text comes from numero plus prefixe.
      FeuillePassage(
        resume = ResumePassage(
          passageId = passageSelectionne.id,
          engin = engin?.nom ?: "Engin",
          icone = engin?.icone ?: "voiture",
          plaque = passageSelectionne.plaque,
          plaqueRemorque = passageSelectionne.plaqueRemorque,
          couleur = passageSelectionne.couleur,
          numeroTexte = Ventes.numeroTexte(passageSelectionne.numero, passageSelectionne.prefixe),
          entreeMillis = passageSelectionne.entreeMillis,
          sortieMillis = passageSelectionne.sortieMillis,
          duree = Tarifs.duree(passageSelectionne.entreeMillis, fin).texte(),
          montant = passageSelectionne.montant,
          sansPayer = passageSelectionne.sansPayer,
        ),
        devise = devise,
        surReimprimer = { surReimprimer(passageSelectionne) },
        surRecu = { surRecu(passageSelectionne) },
        imprimanteChoisie = imprimanteChoisie,
        impressionEnCours = impressionEnCours,
        lignes = remember(passageSelectionne.id, passageSelectionne.modifieLe) { apercuPapier(passageSelectionne) },
        piedApresQr = remember(passageSelectionne.id, passageSelectionne.modifieLe) { piedApercu(passageSelectionne) },
        surSupprimer = if (patron) ({ surSupprimerPassage(passageSelectionne.id) }) else null,
        surFermer = { selectionne = null },
      )
    }

    // The tab bar is declared after the content, so it draws on top of it at the bottom of the
    // Box. It always marks PARKING as the active tab.
    BarreOnglets(
      onglets = onglets, ongletActif = Onglet.PARKING, nbDettes = nbDettes,
      surOnglet = surOnglet, surNouvelle = surNouvelle,
      modifier = Modifier.align(Alignment.BottomCenter),
    )

  }
}

// -- En-tête (retour, titre, badge GARDIEN, segments de période) --

@Composable
private fun ColumnScope.EnteteParking(
    onRetour: (() -> Unit)?,
    titre: String,
    colors: GezeColors,
    operateur: Operateur?,
    ventes: FenetreVentes,
    dates: PlageDates,
    onVentes: (FenetreVentes) -> Unit,
    choixDates: MutableState<Boolean>,
) {
    // The header row holds the back button or a plain 6 dp gap, the title and the optional
    // operator badge.
    Row(
        Modifier.padding(horizontal = 10.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Both branches add the same 6 dp gap, so the title starts at a steady offset whether or
        // not the back button is shown.
        if (onRetour != null) {
            BoutonIcone("Retour", onRetour) {
                IcRetour(Modifier.size(18.dp), colors.carteInk)
            }
            Spacer(Modifier.width(6.dp))
        } else {
            Spacer(Modifier.width(6.dp))
        }
        // A blank parking name falls back to "Parking".
        Text(
            titre.ifBlank { "Parking" },
            Modifier.weight(1f),
            color = colors.carteInk,
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = FontFamily.Serif,
        )
        // The GARDIEN badge appears only when an operator is given, with the name in upper case.
        operateur?.let {
            Text(
                "GARDIEN \u00b7 " + it.nom.uppercase(),
                Modifier
                    .clip(RoundedCornerShape(5.dp))
                    .background(colors.carteOr.copy(alpha = 0.16f))
                    .padding(horizontal = 7.dp, vertical = 3.dp),
                color = colors.carteOr,
                fontSize = 10.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = 1.sp,
            )
        }
    }
    Spacer(Modifier.height(10.dp))
    Box(Modifier.padding(horizontal = 16.dp)) {
        // The calendar lambda is remembered with no keys, so it keeps the choixDates state it
        // captured at first composition and sets it to true on each tap.
        SegmentsPeriodePk(ventes, dates, onVentes, remember { { ecrireBooleen(choixDates, true) } })
    }
    Spacer(Modifier.height(10.dp))
}

/**
 * Small accessors that read or write a MutableState value through a plain function call.
 */
private fun ecrireBooleen(state: MutableState<Boolean>,valeur:Boolean){state.value = valeur}

private fun lireBooleen(state:MutableState<Boolean>):Boolean=state.value

private fun lireTexte(state:MutableState<String>):String=state.value

// -- Dernières sorties (5 au plus, séparées par un filet) --

@Composable
private fun DernieresSortiesPk(
    parking: BilanParking,
    types: Map<String, TypeEngin>,
    supprimable: Boolean,
    onSupprimer: (String) -> Unit,
    devise: Devise,
    colors: GezeColors,
    selection: Set<String>,
    etat: MutableState<String>,
) {
    // Shows at most 5 exits, and puts a divider before every row except the first.
    parking.dernieresSorties.take(5).forEachIndexed { index, passage ->
        if (index > 0) FiletPk()
        val moment = passage.sortieMillis ?: passage.entreeMillis
        val type = types[passage.typeEnginId]
        // Aucun montant affiché pour un passage gratuit ou sorti sans payer
        val montantTexte = (passage.montant ?: 0L)
            .takeIf { it > 0L && !passage.sansPayer }
            ?.let { formatMontant(it, devise) }
        val question = questionTicketPk(passage, type, montantTexte)
        LigneSupprimable(
            question,
            supprimable = supprimable,
            onSupprimer = remember(onSupprimer, passage) { { onSupprimer(passage.id) } },
        ) {
            // The row's time and duration use the exit moment, or the entry moment for a pass
            // still inside.
            PassageLigne(colors, passage, types, moment, devise, selection, etat)
        }
    }
}

/**
 * Une ligne du parking : numero, heure, temps passe dedans et montant encaisse.
 * Un clic retient l'identifiant du passage dans [route].
 */
@Composable
private fun PassageLigne(
    c: GezeColors,
    r: Passage,
    typeEngins: Map<String, TypeEngin>,
    coupure: Long,
    devise: Devise,
    selection: Set<String>,
    route: MutableState<String>,
) {
    val engin = typeEngins[r.typeEnginId]
    // Builds a subtitle such as "ticket · time · 2 h dedans", using coupure both as the displayed
    // time and as the end of the duration.
    val titre = "${Ventes.numeroTexte(r.numero, r.prefixe)} · ${momentPk(coupure)} · " +
            "${Tarifs.duree(r.entreeMillis, coupure).texte()} dedans"
    // The order matters: a pass marked sansPayer reads "sans payer" even if it has an amount. A
    // positive amount gets a leading "+", and anything else shows "—".
    val detail = when {
        r.sansPayer -> "sans payer"
        (r.montant ?: 0L) > 0L -> "+${formatMontant(r.montant ?: 0, devise)}"
        else -> "—"
    }
    Box(Modifier.fillMaxWidth().background(c.surface)) {
        LignePassagePk(
            passage = r,
            engin = engin,
            sousTitre = titre,
            droite = detail,
            droiteOr = (r.montant ?: 0L) > 0L && !r.sansPayer,
            surClic = { route.value = r.id },
        )
    }
}

/** Texte de confirmation avant la suppression d'un ticket. */
fun questionTicketPk(
    p: Passage,
    type: TypeEngin?,
    montantTexte: String?,
): String {
    val ticket = Ventes.numeroTexte(p.numero, p.prefixe)
    val nom = type?.nom ?: "Engin"
    // The amount sentence is only appended when a formatted amount is given. For ticket A-12 of a
    // car with plate XY1 and no amount, the result is "Supprimer le ticket A-12 ?\nVoiture ·
    // XY1\n\nLe ticket ne revient pas.", where A-12 stands for whatever Ventes.numeroTexte
    // returns.
    val fin = if (montantTexte == null) "" else "\n\nL'encaissement de $montantTexte part avec."
    return "Supprimer le ticket $ticket ?\n$nom · ${p.plaque}$fin\n\n" +
            "Le ticket ne revient pas."
}

@Composable
fun GrosBoutonPk(texte: String, fond: Color, modifier: Modifier = Modifier, surClic: () -> Unit) {
    val c = GezeTheme.couleurs
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(18.dp))
            .background(fond)
            .clickable(onClickLabel = texte, onClick = { surClic() })
            .padding(vertical = 22.dp),
        contentAlignment = Alignment.Center,
    ) {
        // The label uses the theme background colour so it reads against the coloured fill.
        Text(texte, color = c.fond, fontSize = 18.sp, fontWeight = FontWeight.Bold)
    }
}

@Composable
private fun SegmentsPeriodePk(
    fenetre: FenetreVentes,
    plage: PlageDates?,
    surFenetre: (FenetreVentes) -> Unit,
    surCalendrier: () -> Unit,
) {
    val coul = GezeTheme.couleurs
    val tuiles = listOf(
        FenetreVentes.JOUR to "Jour",
        FenetreVentes.SEMAINE to "Semaine",
        FenetreVentes.MOIS to "Mois",
        FenetreVentes.TOUT to "Tout",
    )
    // Une période libre prime visuellement : aucune tuile n'est active.
    Row(
        verticalAlignment = Alignment.CenterVertically
    ) {
        tuiles.forEachIndexed { idx, (f, libelle) ->
            if (idx > 0) Spacer(Modifier.width(6.dp))
            // A tile is active only when there is no free range and its window matches. With a
            // range chosen, all four tiles look inactive and the calendar tile takes the gold fill
            // instead.
            Segment(
                libelle, plage == null && fenetre == f,
                Modifier.weight(1f),
                true,
                true,
                surClic = {
                    surFenetre(f)
                }
            )
        }
        Spacer(Modifier.width(6.dp))
        // Bouton calendrier : choisir une période libre.
        Box(
            Modifier
                .size(34.dp)
                .clip(RoundedCornerShape(10.dp))
                .background(if (plage != null) coul.carteOr else Color.Transparent)
                .border(
                    1.dp,
                    if (plage != null) coul.carteOr else coul.carteLigne,
                    RoundedCornerShape(10.dp)
                )
                .clickable { surCalendrier() },
            contentAlignment = Alignment.Center
        ) {
            IcCalendrier(
                Modifier.size(17.dp),
                if (plage != null) coul.blocPlein else coul.carteInk
            )
        }
    }
}

/** Libellé de la période affichée (période libre, ou la fenêtre). */
private fun titrePeriodePk(fenetre: FenetreVentes, periodeLibre: PlageDates?): String {
    // A free range always wins and returns early, upper-cased through libellePlage.
    periodeLibre?.let { return libellePlage(it).uppercase() }
    return when (fenetre) {
        FenetreVentes.JOUR -> "AUJOURD'HUI"
        FenetreVentes.SEMAINE -> "CETTE SEMAINE"
        // MOIS titles with the month of today's date from aujourdHui, not a month taken from any
        // range. Any window not listed, such as TOUT, reads "DEPUIS LE DÉBUT".
        FenetreVentes.MOIS -> libelleMois(aujourdHui()).uppercase()
        else -> "DEPUIS LE DÉBUT"
    }
}

/** Bouton « scanner le QR d'un ticket ». */
@Composable
fun BoutonScanPk(surClic: () -> Unit, modifier: Modifier = Modifier) {
    val coul = GezeTheme.couleurs
    Box(
        modifier
            .size(56.dp)
            .clip(RoundedCornerShape(18.dp))
            .background(coul.encre)
            .semantics { contentDescription = "Scanner le QR du ticket" }
            .clickable { surClic() },
        contentAlignment = Alignment.Center
    ) {
        IcQr(Modifier.size(26.dp), coul.fond)
    }
}

@Composable
fun TitrePk(texte: String) {
    Text(
        texte,
        modifier = Modifier.padding(start = 4.dp, top = 18.dp, bottom = 6.dp),
        color = GezeTheme.couleurs.attenue,
        fontSize = 10.sp,
        fontWeight = FontWeight.SemiBold,
        letterSpacing = 1.5.sp,
    )
}

/** Feuille du ticket du véhicule sélectionné, avec confirmation avant suppression. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FeuillePassage(
    resume: ResumePassage,
    devise: Devise,
    surReimprimer: () -> Unit,
    surRecu: () -> Unit,
    surSms: (() -> Unit)? = null,
    imprimanteChoisie: Boolean = false,
    impressionEnCours: Boolean = false,
    lignes: List<LigneRendue> = emptyList(),
    piedApresQr: List<LigneRendue> = emptyList(),
    surSortir: (() -> Unit)? = null,
    calcul: (@Composable () -> Unit)? = null,
    actions: (@Composable () -> Unit)? = null,
    surSupprimer: (() -> Unit)? = null,
    surFermer: () -> Unit,
) {
    // The confirmation flag lives in plain remember, so it is reset when this composable leaves
    // the composition, for example when the sheet is closed.
    val pkConfirmeSuppr = remember { mutableStateOf(false) }
    val couleurs = GezeTheme.couleurs
    // skipPartiallyExpanded makes the sheet open fully at once instead of stopping at a
    // half-height step.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    ModalBottomSheet(
        onDismissRequest = surFermer,
        sheetState = sheetState,
        containerColor = couleurs.surface,
    ) {
    Column(Modifier.padding(start = 20.dp, end = 20.dp, bottom = 28.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                resume.numeroTexte,
                modifier = Modifier.weight(1f),
                color = couleurs.encre,
                fontSize = 28.sp,
                fontWeight = FontWeight.Bold,
            )
            // The amount is always shown, with a null amount formatted as 0. It turns gold only
            // when the amount is above zero.
            Text(
                formatMontant(resume.montant ?: 0, devise),
                color = if ((resume.montant ?: 0) > 0) couleurs.or else couleurs.attenue,
                fontSize = 22.sp,
                fontWeight = FontWeight.Bold,
            )
        }
        Spacer(Modifier.size(2.dp))
        // A pass with an exit reads "plate · entry → exit"; one still inside reads "plate · entry
        // · en cours".
        Text(
            "${resume.plaque} · ${heurePk(resume.entreeMillis)}" + if (resume.sortieMillis != null) " → ${heurePk(resume.sortieMillis)}" else " · en cours",
            color = couleurs.encre2,
            fontSize = 15.sp,
        )

        // The paper preview is only drawn when there are ticket lines. piedApresQr is handed to
        // ApercuPapier together with them.
        if (lignes.isNotEmpty()) {
            Spacer(Modifier.size(14.dp))
            ApercuPapier(lignes, resume.numeroTexte, piedApresQr)
        }
        // calcul and actions are optional slots the caller can inject. Only actions gets a spacer
        // before it.
        calcul?.invoke()

        actions?.let {
            Spacer(Modifier.size(14.dp))
            it()
        }

        Spacer(Modifier.size(18.dp))
        // Both branches call surRecu. When resume.encaisse is false the main action is a green
        // "Encaisser"; otherwise it becomes a reprint or view button.
        if (!resume.encaisse) {
            Button(
                onClick = surRecu,
                modifier = Modifier.fillMaxWidth().height(56.dp),
                shape = RoundedCornerShape(14.dp),
                colors = ButtonDefaults.buttonColors(containerColor = couleurs.entree, contentColor = Color.White),
            ) {
                Icon(Icons.Filled.Payments, contentDescription = null, tint = Color.White)
                Spacer(Modifier.size(10.dp))
                Text("Encaisser", color = Color.White, fontSize = 17.sp, fontWeight = FontWeight.Bold)
            }
        } else {
            Button(
                onClick = surRecu,
                modifier = Modifier.fillMaxWidth().height(52.dp),
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(containerColor = couleurs.fond2, contentColor = couleurs.encre),
            ) {
                Icon(Icons.Filled.Print, contentDescription = null, tint = couleurs.or)
                Spacer(Modifier.size(10.dp))
                // A print in progress takes priority over the printer check. Without a chosen
                // printer the button offers only to view the ticket.
                val lib = when {
                    impressionEnCours -> "Impression en cours…"
                    imprimanteChoisie -> "Réimprimer"
                    else -> "Voir le ticket"
                }
                Text(lib, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
            }
        }
        Spacer(Modifier.size(10.dp))
        // The preview button always goes through surReimprimer, whatever the payment state.
        OutlinedButton(
            onClick = surReimprimer,
            modifier = Modifier.fillMaxWidth().height(52.dp),
            shape = RoundedCornerShape(12.dp),
            border = BorderStroke(1.dp, couleurs.ligne),
            colors = ButtonDefaults.outlinedButtonColors(containerColor = Color.Transparent, contentColor = couleurs.encre),
        ) {
            Icon(Icons.Filled.Visibility, contentDescription = null, tint = couleurs.or)
            Spacer(Modifier.size(10.dp))
            Text("Vérifier le ticket (aperçu)", fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
        }

        // The departure button appears only when a surSortir callback is given; EcranParking does
        // not pass one.
        if (surSortir != null) {
            Spacer(Modifier.size(10.dp))
            OutlinedButton(
                onClick = surSortir,
                modifier = Modifier.fillMaxWidth().height(52.dp),
                shape = RoundedCornerShape(12.dp),
                border = BorderStroke(1.dp, couleurs.encre2),
                colors = ButtonDefaults.outlinedButtonColors(containerColor = Color.Transparent, contentColor = couleurs.encre),
            ) {
                Icon(Icons.Filled.ExitToApp, contentDescription = null, tint = couleurs.encre2)
                Spacer(Modifier.size(10.dp))
                Text("Confirmer le départ / Libérer le pk", fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
            }
        }

        // The SMS reminder is offered only for a pass still inside (no exit time) and only when a
        // callback exists.
        if (resume.sortieMillis == null && surSms != null) {
            Spacer(Modifier.size(10.dp))
            OutlinedButton(
                onClick = surSms,
                modifier = Modifier.fillMaxWidth().height(52.dp),
                shape = RoundedCornerShape(12.dp),
                border = BorderStroke(1.dp, couleurs.ligne),
                colors = ButtonDefaults.outlinedButtonColors(containerColor = Color.Transparent, contentColor = couleurs.encre),
            ) {
                Icon(Icons.Filled.Sms, contentDescription = null, tint = couleurs.or)
                Spacer(Modifier.size(10.dp))
                Text("Rappel par SMS", fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
            }
        }

        if (surSupprimer != null) {
            Spacer(Modifier.size(10.dp))
            // This button only opens the confirmation; the actual deletion happens in the dialogue
            // below.
            OutlinedButton(
                onClick = { pkConfirmeSuppr.value = true },
                modifier = Modifier.fillMaxWidth().height(52.dp),
                shape = RoundedCornerShape(12.dp),
                border = BorderStroke(1.dp, couleurs.sortie),
                colors = ButtonDefaults.outlinedButtonColors(containerColor = Color.Transparent, contentColor = couleurs.encre),
            ) {
                Icon(Icons.Filled.Delete, contentDescription = null, tint = couleurs.sortie)
                Spacer(Modifier.size(10.dp))
                Text("Supprimer ce ticket (passage erroné)", fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
            }
        }
    }
    }

    // The dialogue is declared outside the ModalBottomSheet content, so it shows over the sheet
    // while the sheet stays open.
    if (pkConfirmeSuppr.value) {
        // Montant déjà encaissé, signalé seulement s'il est positif
        val montantDu = resume.montant?.takeIf { it > 0 && resume.encaisse }
        AlertDialog(
            onDismissRequest = { pkConfirmeSuppr.value = false },
            confirmButton = {
                TextButton(onClick = { pkConfirmeSuppr.value = false; surSupprimer?.invoke(); surFermer() }) {
                    Text("Supprimer", color = GezeTheme.couleurs.sortie, fontWeight = FontWeight.SemiBold)
                }
            },
            dismissButton = {
                TextButton(onClick = { pkConfirmeSuppr.value = false }) { Text("Annuler", color = couleurs.or) }
            },
            icon = {
                Icon(Icons.Filled.Delete, contentDescription = null, tint = GezeTheme.couleurs.sortie)
            },
            title = {
                Text(
                    "Supprimer le ticket ${resume.numeroTexte} ?",
                    color = GezeTheme.couleurs.encre,
                    fontWeight = FontWeight.SemiBold,
                )
            },
            text = {
                Column {
                    Text(
                        "Le ticket ${resume.numeroTexte} (${resume.plaque}) sera supprimé définitivement. C’est " +
                            "utilisé quand un passage a été enregistré par erreur (double scan). Le pk redevient " +
                            "libre.",
                        color = GezeTheme.couleurs.encre2,
                    )
                    // The extra note explains that the collected amount stays recorded after
                    // deletion, and it only shows when montantDu is non-null.
                    if (montantDu != null) {
                        Spacer(Modifier.size(8.dp))
                        Text(
                            "Encaissement déjà enregistré : ${formatMontant(montantDu, devise)}. Annuler le " +
                                "ticket n’efface pas automatiquement la recette — à régulariser si besoin (remise ou " +
                                "avoir).",
                            color = GezeTheme.couleurs.attenue,
                            fontSize = 12.sp,
                        )
                    }
                }
            },
            containerColor = couleurs.surface,
        )
    }
}

@Composable
private fun TexteSuppressionTicket(passage: ResumePassage) {
    Text("Supprimer le ticket ${passage.numeroTexte} ?")
}

@Composable
private fun TexteConfirmationPassage(
    passage: ResumePassage,
    montant: Long?,
    devise: Devise,
) {
    // The collected amount is only mentioned when one is known
    val encaissement = if (montant != null) {
        " L'encaissement de " + formatMontant(montant, devise) + " part avec."
    } else {
        ""
    }
    // The message joins the pass title, the optional amount sentence and a fixed notice that the
    // number is not reused.
    Text(
        passage.titre + "." + encaissement +
            "\n\nLe ticket ne revient pas, et son numéro n'est pas réattribué.",
        lineHeight = 20.sp,
    )
}

@Composable
private fun BoutonSupprimer(
    etat: MutableState<Boolean>,
    onFermer: () -> Unit,
    onSupprimer: (() -> Unit)?,
) {
    // Uses the same order as the dialogue's confirm button: lower the flag, call the optional
    // deletion, then close.
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(10.dp))
            .background(TonAlerte.ALARME.clair)
            .clickable {
                etat.value = false
                onSupprimer?.invoke()
                onFermer()
            }
            .padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text("Supprimer", color = Color.White, fontWeight = FontWeight.Bold, fontSize = 14.sp)
    }
}

@Composable
private fun BoutonAnnuler(
    etat: MutableState<Boolean>,
    couleur: Color,
) {
    // Cancelling only lowers the shared flag and calls nothing else.
    Text(
        "Annuler",
        color = couleur,
        modifier = Modifier
            .clip(RoundedCornerShape(8.dp))
            .clickable { etat.value = false }
            .padding(horizontal = 12.dp, vertical = 8.dp),
    )
}

@Composable
fun CartePk(contenu: @Composable () -> Unit) {
    val entreprise = GezeTheme.couleurs
    // The shared card frame used around lists: full width, rounded corners, a 1 dp border and
    // small vertical padding, so rows supply their own spacing.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(entreprise.surface)
            .border(1.dp, entreprise.ligne, RoundedCornerShape(16.dp))
            .padding(horizontal = 14.dp, vertical = 2.dp),
        content = { contenu() },
    )
}

@Composable
fun FiletPk() {
    // A 1 dp full-width line in the theme line colour, used between list rows.
    Box(Modifier.fillMaxWidth().height(1.dp).background(GezeTheme.couleurs.ligne))
}

// KPI card: a bordered, rounded box with a bold value line and a muted label line.
@Composable
private fun Kpi(valeur: String, libelle: String, modifier: Modifier, or: Boolean = false) {
    val c = GezeTheme.couleurs
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(12.dp))
            .background(c.surface)
            .border(1.dp, c.ligne, RoundedCornerShape(12.dp))
            .padding(horizontal = 10.dp, vertical = 9.dp)
    ) {
        // maxLines = 1 keeps long amounts from wrapping the tile onto a second line.
        Text(
            valeur,
            color = if (or) c.or else c.encre,
            fontSize = 17.sp,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1
        )
        Text(libelle, color = c.attenue, fontSize = 10.5.sp)
    }
}

/** Une ligne de passage. [badge] — étiquette affichée à côté de la plaque. */
@Composable
fun LignePassagePk(
    passage: Passage,
    engin: TypeEngin?,
    sousTitre: String,
    droite: String,
    droiteOr: Boolean,
    droiteEntree: Boolean = false,
    badge: String? = null,
    lignesNeuves: Set<String> = emptySet(),
    surClic: (() -> Unit)?,
) {
    val c = GezeTheme.couleurs
    // The highlight modifier comes first, so it covers the whole row including its padding.
    // clickable is only added when surClic is non-null, so a row without a callback gets no touch
    // ripple.
    Row(
        modifier = Modifier
            .surbrillanceNouveaute(passage.id, lignesNeuves)
            .fillMaxWidth()
            .then(if (surClic != null) Modifier.clickable { surClic() } else Modifier)
            .padding(vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            Modifier.size(36.dp).clip(RoundedCornerShape(10.dp)).background(c.fond2),
            contentAlignment = Alignment.Center,
        ) {
            // A missing vehicle type falls back to the "voiture" illustration.
            IlEngin(engin?.icone ?: "voiture", 28.dp)
        }
        Spacer(Modifier.width(10.dp))
        Column(Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Joins the plate, the trailer plate and the colour, dropping nulls. Plate "AB 1",
                // trailer "CD 2" and colour "Rouge" give "AB 1 + CD 2 · rouge".
                Text(
                    listOfNotNull(
                        passage.plaque + (passage.plaqueRemorque?.let { " + $it" } ?: ""),
                        passage.couleur?.lowercase(),
                    ).joinToString(" · "),
                    color = c.encre, fontSize = 14.sp, fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    modifier = Modifier.weight(1f),
                )
                // The badge is drawn only when given, to the right of the plate text, which takes
                // the remaining width.
                if (badge != null) {
                    Spacer(Modifier.width(6.dp))
                    Text(
                        badge,
                        color = c.or, fontSize = 10.5.sp, fontWeight = FontWeight.Bold,
                        modifier = Modifier
                            .clip(RoundedCornerShape(5.dp))
                            .background(c.or.copy(alpha = 0.16f))
                            .padding(horizontal = 6.dp, vertical = 2.dp),
                    )
                }
            }
            Text(sousTitre, color = c.attenue, fontSize = 12.sp, maxLines = 1)
        }
        // Colour precedence: gold when droiteOr is true, then the entry colour when droiteEntree
        // is true, else a muted tone.
        Text(
            droite,
            color = when { droiteOr -> c.or; droiteEntree -> c.entree; else -> c.attenue },
            fontSize = 13.sp, fontWeight = FontWeight.SemiBold,
        )
    }
}

@Composable
private fun MpmStat(label: String, valeur: String, or: Boolean, modifier: Modifier) {
    val c = GezeTheme.couleurs
    // The padding before clip acts as an outer margin, so the rounded background sits 4 dp inside
    // each side of the given modifier.
    Column(
        modifier.padding(horizontal = 4.dp).clip(RoundedCornerShape(10.dp)).background(c.fond2).padding(vertical = 8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(label, color = c.attenue, fontSize = 10.sp)
        Text(valeur, color = if (or) c.or else c.encre, fontSize = 14.sp, fontWeight = FontWeight.Bold)
    }
}
