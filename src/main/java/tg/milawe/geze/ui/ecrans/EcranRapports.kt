/*
 * Builds the reports screen in Compose: a row of report pills, a period line that opens a sheet of
 * period choices and, from it, a date dialog, then account or cross filters depending on the
 * report type, a summary, a preview of the table and a footer that exports it. Report data and
 * current choices come from RapportsEtat, and every choice goes back up through the sur…
 * callbacks. The screen itself only keeps local UI flags: dialog open, sheet open, preview visible
 * and export format. The last two survive rotation. The file also holds helpers for cell text,
 * currency lookup, column overflow and the export format sheet.
 */
package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import java.util.Locale

import kotlinx.datetime.LocalDate

import tg.milawe.geze.domain.CelluleRapport
import tg.milawe.geze.domain.Devise
import tg.milawe.geze.domain.NatureColonne
import tg.milawe.geze.domain.PlageDates
import tg.milawe.geze.domain.Rapports
import tg.milawe.geze.domain.TableauRapport
import tg.milawe.geze.domain.TypeRapport
import tg.milawe.geze.ui.Granularite
import tg.milawe.geze.ui.formatMontant
import tg.milawe.geze.ui.RapportsEtat
import tg.milawe.geze.ui.VueRapport
import tg.milawe.geze.ui.composants.Bandeau
import tg.milawe.geze.ui.composants.BoutonBandeau
import tg.milawe.geze.ui.composants.IcExport
import tg.milawe.geze.ui.composants.IcRetour
import tg.milawe.geze.ui.composants.DialoguePlage
import tg.milawe.geze.ui.composants.clicNomme
import tg.milawe.geze.ui.theme.GezeTheme

/**
 * Écran des rapports : on choisit un rapport, une période, des comptes ; l'aperçu du tableau
 * s'affiche en dessous, et le pied l'exporte en PDF, Excel ou CSV.
 */
@Composable
fun EcranRapports(
    /** Le rapport, la période, les lignes. */
    etat: RapportsEtat,
    surType: (TypeRapport) -> Unit,
    surCroisement: (Rapports.Croisement) -> Unit,
    /** Un compte à cocher — null remet « tous les comptes ». */
    surCompte: (code: String?) -> Unit,
    surGranularite: (Granularite) -> Unit,
    surPlage: (debut: LocalDate, fin: LocalDate) -> Unit,
    surTout: () -> Unit,
    /** Exporter le rapport en CSV. */
    surExporter: (TableauRapport) -> Unit,
    /** Exporter le rapport en vrai classeur Excel (.xlsx). */
    surExcel: (TableauRapport) -> Unit,
    /** Exporter le rapport en PDF. */
    surPdf: (TableauRapport) -> Unit,
    surRetour: () -> Unit,
    /** En-tête de l'aperçu du fichier. */
    entete: EnTeteApercu = EnTeteApercu(),
) {
    // Le calendrier des dates, ouvert depuis le feuillet des périodes.
    var dialoguePlage by remember { mutableStateOf(false) }
    // With no range in the state, the dialog is given PlageDates.TOUT, so it always receives a
    // range; this value only feeds the dialog.
    val plage = etat.plage ?: PlageDates.TOUT

    // Confirming passes the dates up before closing the dialog; dismissing only closes it and
    // changes nothing.
    if (dialoguePlage) {
        DialoguePlage(plage, { debut, fin -> surPlage(debut, fin); dialoguePlage = false }, { dialoguePlage = false })
    }

    val c = GezeTheme.couleurs
    // Le feuillet des périodes, ouvert depuis la ligne « La période ».
    var feuillePeriodes by remember { mutableStateOf(false) }
    // L'aperçu montré ou non ; gardé à la rotation.
    var apercuVisible by rememberSaveable { mutableStateOf(false) }
    // Le format choisi pour l'export ; gardé à la rotation.
    var fichier by rememberSaveable { mutableStateOf(FichierRapport.PDF) }
    // Only the report types returned for etat.activite are offered as pills, so a type missing
    // from this list cannot be chosen on this screen.
    val pourLeMobile = Rapports.pourLeMobile(etat.activite)

    // Le choix du feuillet qui correspond à la période en cours.
    val periode = when {
        // The TOUT test must come before the non-null test, or an "all" range would show as a
        // custom period. With no range, the granularity decides, and any granularity other than
        // day, week or year falls to MOIS.
        etat.plage == PlageDates.TOUT -> ChoixPeriode.TOUT
        etat.plage != null -> ChoixPeriode.AUTRE
        else -> when (etat.granularite) {
            Granularite.JOUR -> ChoixPeriode.JOUR
            Granularite.SEMAINE -> ChoixPeriode.SEMAINE
            Granularite.ANNEE -> ChoixPeriode.ANNEE
            else -> ChoixPeriode.MOIS
        }
    }
    // La période de l'état, en minuscules avec une majuscule devant.
    val nomPeriode = etat.periode.lowercase(Locale.ROOT).replaceFirstChar { it.uppercase(Locale.ROOT) }
    // Ce que couvre la période, en une phrase.
    val libellePeriode = when (periode) {
        // This when has no else, so a new ChoixPeriode value needs its own phrase here before the
        // code compiles.
        ChoixPeriode.JOUR -> "la journée d’aujourd’hui"
        ChoixPeriode.SEMAINE -> "depuis lundi"
        ChoixPeriode.MOIS -> "depuis le 1er du mois"
        ChoixPeriode.ANNEE -> "depuis le 1er janvier"
        ChoixPeriode.TOUT -> "depuis le début du carnet"
        ChoixPeriode.AUTRE -> "les dates choisies au calendrier"
    }

    // Ferme le feuillet, puis fait le choix.
    fun prendre(choix: () -> Unit): () -> Unit = { feuillePeriodes = false; choix() }

    // Six choices are offered, and the one matching periode is marked. Each callback goes through
    // prendre, so the sheet closes before the choice is sent up. The last entry changes its title
    // and subtitle while a custom range is active, and choosing it opens the calendar dialog
    // instead of calling up directly.
    if (feuillePeriodes) {
        FeuillePeriodeRapport(
            listOf(
                ChoixFeuille("Jour", "aujourd’hui", periode == ChoixPeriode.JOUR, prendre { surGranularite(Granularite.JOUR) }),
                ChoixFeuille("Semaine", "cette semaine", periode == ChoixPeriode.SEMAINE, prendre { surGranularite(Granularite.SEMAINE) }),
                ChoixFeuille("Mois", "ce mois-ci", periode == ChoixPeriode.MOIS, prendre { surGranularite(Granularite.MOIS) }),
                ChoixFeuille("Année", "cette année", periode == ChoixPeriode.ANNEE, prendre { surGranularite(Granularite.ANNEE) }),
                ChoixFeuille("Tout", "depuis le début du carnet", periode == ChoixPeriode.TOUT, prendre { surTout() }),
                ChoixFeuille(
                    if (periode == ChoixPeriode.AUTRE) "Autre période" else "Une autre période",
                    if (periode == ChoixPeriode.AUTRE) nomPeriode else "le calendrier s’ouvre",
                    periode == ChoixPeriode.AUTRE,
                    prendre { dialoguePlage = true },
                ),
            ),
        ) { feuillePeriodes = false }
    }

    // Copying etat.tableau into a local val lets the null checks below smart-cast it. affichable
    // needs the state ready, a table and at least one row; with zero rows nothing can be exported.
    val tableau = etat.tableau
    // Affichable dès que les lignes sont là.
    val affichable = etat.pret && tableau != null && tableau.rangees.isNotEmpty()

    // The banner sits on top, the body takes the remaining height and scrolls, and the separator
    // and footer stay pinned at the bottom.
    Column(Modifier.fillMaxSize().background(c.surface).navigationBarsPadding()) {
        Bandeau(Modifier, 12.dp) {
            Row(
                Modifier.padding(start = 14.dp, top = 6.dp, end = 14.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The back button only calls surRetour; the screen's local flags are left as they
                // are.
                BoutonBandeau("Revenir", surClic = surRetour) { _, _ -> IcRetour(Modifier.size(18.dp), GezeTheme.couleurs.carteInk) }
                Column(Modifier.weight(1f)) {
                    Text("Rapports", color = c.carteInk, fontSize = 23.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Serif, lineHeight = 28.sp)
                    Text("PDF, Excel et CSV, à partager", color = c.carteInk.copy(alpha = 0.72f), fontSize = 13.sp, lineHeight = 17.sp)
                }
            }
        }

        // weight(1f) gives the scrolling body only the space left after the banner and footer, so
        // the export footer never scrolls off screen.
        Column(
            Modifier.weight(1f).fillMaxWidth().verticalScroll(rememberScrollState()).padding(start = 16.dp, top = 14.dp, end = 16.dp, bottom = 20.dp),
            verticalArrangement = Arrangement.spacedBy(18.dp),
        ) {
            // ── LE RAPPORT
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                TitreRubrique("Le rapport")
                Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    // A pill is marked when its type equals etat.type; tapping it only sends the
                    // type up, and the new state redraws the marks.
                    pourLeMobile.forEach { t -> PiluleRapport(nomCourt(t), etat.type == t) { surType(t) } }
                }
                Text(quoiDit(etat.type), color = c.attenue, fontSize = 13.sp, lineHeight = 18.sp)
            }

            // ── LA PÉRIODE : une phrase, qui ouvre le feuillet des périodes.
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                TitreRubrique("La période")
                // The line shows the period name and its phrase; tapping it only opens the sheet.
                LignePeriodeRapport(nomPeriode, libellePeriode) { feuillePeriodes = true }
            }

            // ── LES COMPTES : seulement si le rapport en a, et seulement s'il y en a plusieurs.
            if (etat.type == TypeRapport.COMPTES && etat.comptes.size > 1) {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    TitreRubrique("Les comptes") { Text("un ou plusieurs", color = c.attenue, fontSize = 12.sp) }
                    Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                        // "Tous" is marked when no account is chosen, and sends null to reset the
                        // filter. Each element of etat.comptes is split into a code, sent up, and
                        // a label, shown.
                        PiluleRapport("Tous", etat.comptesChoisis.isEmpty()) { surCompte(null) }
                        etat.comptes.forEach { (code, libelle) ->
                            PiluleRapport(libelle, code in etat.comptesChoisis) { surCompte(code) }
                        }
                    }
                }
            }

            // Cross-dimension pills appear only for the CROISE report, one per Croisement entry,
            // with the current croisement marked.
            if (etat.type == TypeRapport.CROISE) {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    TitreRubrique("Croiser")
                    Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                        Rapports.Croisement.entries.forEach { cr ->
                            PiluleRapport(cr.libelle, etat.croisement == cr) { surCroisement(cr) }
                        }
                    }
                }
            }

            // ── « EN BREF » + L'APERÇU : ce que montre le fichier.
            when {
                // Order matters. A state not yet ready or without a table shows the waiting
                // message, even if old rows exist. A ready table with zero rows shows the
                // empty-period hint. Only otherwise are the summary and preview drawn.
                !etat.pret || tableau == null -> Message("Un instant…")
                tableau.rangees.isEmpty() -> Message("Rien sur cette période. Change la période au-dessus, ou choisis un autre rapport.")
                else -> {
                    // remember keyed on tableau recomputes the summary only when a different table
                    // arrives, not on every recomposition.
                    val bref = remember(tableau) { VueRapport.enBref(tableau) }
                    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        TitreRubrique("En bref")
                        EnBref(bref, etat.devise)
                    }
                    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                        // The toggle in the section title flips apercuVisible, and ApercuDuFichier
                        // receives the flag together with the header and period name.
                        TitreRubrique("L’aperçu") { ChoixApercu(apercuVisible, surChoisir = { apercuVisible = it }) }
                        ApercuDuFichier(tableau, apercuVisible, entete, nomPeriode)
                        Text(
                            "Le fichier partagé est exactement celui-ci, avec toutes ses lignes.",
                            color = c.attenue, fontSize = 12.sp, lineHeight = 17.sp,
                        )
                    }
                    // The note block is drawn only when the table carries a note; a gold bar on
                    // its left sets it apart.
                    tableau.note?.let { note ->
                        Row(Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(c.fond).padding(12.dp), verticalAlignment = Alignment.Top) {
                            Box(Modifier.width(3.dp).height(38.dp).clip(RoundedCornerShape(2.dp)).background(c.or))
                            Spacer(Modifier.width(10.dp))
                            Text(note, color = c.attenue, fontSize = 12.sp, lineHeight = 17.sp)
                        }
                    }
                }
            }
        }

        // Le filet au-dessus du pied.
        Box(Modifier.fillMaxWidth().height(1.dp).background(c.ligne))
        // Le pied : le format choisi, et l'export qui le suit.
        PiedDuRapport(
            fichier = fichier,
            actif = affichable,
            surFichier = { fichier = it },
            // Exporte dans le format choisi, seulement si le tableau est affichable.
            surPartager = {
                tableau?.let { t ->
                    if (affichable) when (fichier) {
                        // affichable is checked again here, so a tap while loading or on an empty
                        // table exports nothing. The saved fichier picks which of the three
                        // callbacks receives the table.
                        FichierRapport.PDF -> surPdf(t)
                        FichierRapport.EXCEL -> surExcel(t)
                        FichierRapport.CSV -> surExporter(t)
                    }
                }
            },
        )
    }
}

/** La feuille du bas qui propose les trois formats d'export. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FeuilleFormats(
    surCsv: () -> Unit,
    surExcel: () -> Unit,
    surPdf: () -> Unit,
    surFermer: () -> Unit,
) {
    // Skipping the partial state opens the sheet fully at once. The rows are listed PDF, CSV, then
    // Excel, and each row calls its callback directly; only onDismissRequest calls surFermer, so
    // closing after a choice is up to the caller.
    val c = GezeTheme.couleurs

    ModalBottomSheet(onDismissRequest = surFermer, sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true), containerColor = c.surface) {
        Column(Modifier.padding(horizontal = 20.dp).padding(bottom = 28.dp)) {
            Text("Exporter", color = c.encre, fontSize = 19.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Serif, modifier = Modifier.padding(bottom = 8.dp))

            LigneFormat("PDF", "Le document à remettre — tableau, totaux, signature.", surPdf)
            LigneFormat("CSV", "Pour Excel et le comptable — s'ouvre partout.", surCsv)
            LigneFormat("Classeur Excel", "Un vrai .xlsx : titre, période, totaux, colonnes alignées.", surExcel)
        }
    }
}

/**
 * One tappable row per format. The whole row, clipped to rounded corners, is the click target, and
 * nom serves as both the visible title and the name given to clicNomme.
 */
@Composable
private fun LigneFormat(nom: String, quoi: String, surClic: () -> Unit) {
    val c = GezeTheme.couleurs

    Row(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).clicNomme(nom) { surClic() }.padding(horizontal = 4.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        IcExport(Modifier.size(18.dp), c.or)
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(nom, color = c.encre, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
            Text(quoi, color = c.attenue, fontSize = 11.5.sp, lineHeight = 16.sp)
        }
    }
}

/**
 * Centred, muted text that stands in for the preview while loading or when the period has no rows.
 */
@Composable
private fun Message(texte: String) {
    val c = GezeTheme.couleurs

    Box(
        Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 28.dp),
        contentAlignment = Alignment.Center,
    ) { Text(texte, color = c.attenue, fontSize = 13.sp, textAlign = TextAlign.Center, lineHeight = 19.sp) }
}

/** Vrai si les colonnes et leurs gouttières dépassent la largeur [dispo]. */
fun doitDefiler(largeurs: List<Float>, gouttiereTotale: Float, dispo: Float): Boolean =
    largeurs.sum() + gouttiereTotale > dispo

/** Le texte d'une cellule, selon la nature de sa colonne. */
fun texteCellule(cellule: CelluleRapport, nature: NatureColonne, devise: String): String {
    // A cell with a value is shown formatted, with its prefix; a cell without one falls back to
    // its own text.
    val v = cellule.valeur
    // Cases are tried in order. A cell that estMontant accepts for this nature is formatted as an
    // amount first, even in a NOMBRE column. Otherwise a NOMBRE column shows the raw value through
    // toString, so a valeur of 3 gives the prefix plus "3". Any other value is formatted as an
    // amount, and only a null value uses cellule.texte.
    return when {
        // Un montant, formaté dans la devise.
        cellule.estMontant(nature) && v != null -> cellule.avecPrefixe(formatMontant(v, deviseDe(devise)))
        // Une quantité : le nombre entier.
        nature == NatureColonne.NOMBRE && v != null -> cellule.avecPrefixe(v.toString())
        // Toute autre valeur se lit comme un montant.
        v != null -> cellule.avecPrefixe(formatMontant(v, deviseDe(devise)))
        // Sans valeur, le texte tel quel.
        else -> cellule.texte
    }
}

/** La devise stockée ; un code inconnu retombe sur le FCFA. */
fun deviseDe(code: String): Devise = runCatching { Devise.valueOf(code) }.getOrDefault(Devise.XOF)

/** Le nom court du rapport, pour sa pilule. */
private fun nomCourt(t: TypeRapport): String = when (t) {
    // Exhaustive when with no else: each TypeRapport needs a short pill label here.
    TypeRapport.CLIENTS -> "Clients"
    TypeRapport.CATEGORIES -> "Catégories"
    TypeRapport.COMPTES -> "Comptes"
    TypeRapport.PRODUITS -> "Produits"
    TypeRapport.MARGES -> "Marges"
    TypeRapport.CROISE -> "Croisé"
    TypeRapport.PERSONNALISE -> "Détail"
    TypeRapport.APPROVISIONNEMENTS -> "Appros"
    TypeRapport.ENGINS -> "Engins"
}

/** Ce que le rapport dit, en une ligne sous ses choix. */
private fun quoiDit(t: TypeRapport): String = when (t) {
    // Like nomCourt, every TypeRapport needs its one-line description here, shown under the pills
    // for the current type.
    TypeRapport.CLIENTS -> "Ce que chaque client a acheté, et ce qu'il doit encore."
    TypeRapport.CATEGORIES -> "Ce qui entre et ce qui sort, rangé par catégorie."
    TypeRapport.COMPTES -> "Chaque compte avec ses opérations et ses totaux."
    TypeRapport.PRODUITS -> "Ce que chaque article a vendu — le calcul d'Analyse."
    TypeRapport.MARGES -> "Ce que chaque article rapporte, et ce qu'il te reste au bout."
    TypeRapport.CROISE -> "Deux choses à la fois : le seul rapport qui dit ce qui CHANGE."
    TypeRapport.PERSONNALISE -> "Le détail, opération par opération, sur la période."
    TypeRapport.APPROVISIONNEMENTS -> "Ce qui est entré en boutique, article par article."
    TypeRapport.ENGINS -> "Combien d'engins sont sortis, et ce que chacun rapporte."
}

/**
 * Une pilule de choix : choisie, elle prend le fond « choisi » ; sinon, elle n'a qu'un contour.
 */
@Composable
private fun PiluleRapport(texte: String, choisie: Boolean, surClic: () -> Unit) {
    // Colours come from the theme, so marked and unmarked pills follow the active palette.
    val c = GezeTheme.couleurs
    // A 99 dp corner radius turns any pill up to 198 dp tall into a full capsule, which covers the
    // 42 dp minimum height.
    val forme = RoundedCornerShape(99.dp)
    // Le lecteur d'écran entend aussi que la pilule est choisie.
    val quoi = if (choisie) "$texte, choisi" else texte

    // A marked pill gets the chosen fill and a transparent border, and an unmarked one a
    // transparent fill and a line-coloured 1.5 dp border. The label stays on one line, so long
    // account names do not wrap inside the horizontal scroll rows.
    Box(
        Modifier.heightIn(min = 42.dp).clip(forme)
            .background(if (choisie) c.choisi else Color.Transparent)
            .border(1.5.dp, if (choisie) Color.Transparent else c.ligne, forme)
            .clicNomme(quoi) { surClic() }
            .padding(horizontal = 16.dp),
        contentAlignment = Alignment.Center,
    ) { Text(texte, color = c.encre, fontSize = 14.5.sp, fontWeight = FontWeight.Bold, maxLines = 1) }
}
