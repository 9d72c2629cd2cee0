/*
 * Builds the pieces of a report screen in Compose: a period row that opens a bottom sheet of
 * period choices, a row of headline figures, a PDF/Excel toggle, a fixed-height preview of the
 * report, and a footer to pick a file type and share it. The preview takes one TableauRapport and
 * draws it either as a printed page (ApercuPdf) or as a spreadsheet grid (ApercuExcel). Both
 * previews cap the drawn rows at LIGNES_APERCU, size their columns through largeursDe and fill
 * their total row through totalDe, so the two views agree on widths and totals. The composables
 * keep no selection state: choices come in as parameters and taps go out through callbacks, so the
 * caller owns the active period, format and file. The header block on the PDF page comes from
 * rememberEnTeteApercu, which reads the view model once.
 */
package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tg.milawe.geze.ui.GezeViewModel
import tg.milawe.geze.ui.composants.IcCalendrier
import tg.milawe.geze.ui.theme.GezeTheme
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.ui.text.font.FontFamily
import tg.milawe.geze.ui.composants.IcCoche
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.material3.LocalTextStyle
import androidx.compose.ui.text.TextStyle
import tg.milawe.geze.domain.Devise
import tg.milawe.geze.ui.ChiffreBref
import tg.milawe.geze.ui.TonBref
import tg.milawe.geze.ui.formatMontant
import androidx.compose.foundation.layout.Box
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import tg.milawe.geze.domain.NatureColonne
import tg.milawe.geze.domain.TableauRapport
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import tg.milawe.geze.domain.GenreRangee
import androidx.compose.foundation.layout.Spacer
import tg.milawe.geze.ui.composants.IcExport

/**
 * Row cap shared by both previews and by the width measurement in largeursDe. Changing it changes
 * which rows can widen a column, the grid number of the total row in ApercuExcel, and the "… et N
 * autres lignes" count.
 */
private const val LIGNES_APERCU = 40

/**
 * Background of the whole preview frame in ApercuDuFichier, behind both previews.
 */
private val PAPIER_AP = Color(0xFFFFFFFF)

/**
 * Colour of the 1 dp vertical and horizontal grid lines drawn by the grid ligne and by ligneLibre.
 */
private val GRILLE_AP = Color(0xFFDADCE0)

/**
 * Text colour of the row numbers, the column letters and the overflow note in the spreadsheet
 * preview.
 */
private val GRIS_GRILLE_AP = Color(0xFF5F6368)

/**
 * Fill of the numbering cells, the column-letter row and the bar that holds the sheet tab.
 */
private val FOND_GRILLE_AP = Color(0xFFF1F3F4)

/**
 * Text colour of the sheet tab title under the grid.
 */
private val VERT_EXCEL_AP = Color(0xFF1E7145)

// --- Couleurs du PDF -----------
private val ENCRE_PDF = Color(0xFF1A1612)

/**
 * Secondary text on the PDF page: edit date, address, contact, period phrase, note, the overflow
 * note and the credit line.
 */
private val GRIS_PDF = Color(0xFF787068)

/**
 * Used for the RAPPORT label and for the 1 dp rule drawn under the title block.
 */
private val OR_PDF = Color(0xFFB08942)

/**
 * Lines drawn above and below the PDF table, at its full computed width.
 */
private val GRILLE_PDF = Color(0xFFCEC7BE)

/**
 * Separator drawn under every PDF table row by the PDF ligne.
 */
private val FILET_PDF = Color(0xFFE4DED6)

/**
 * Background of the PDF header row, of sub-total rows and of the grand total row.
 */
private val BANDEAU_PDF = Color(0xFFF3F0E9)

/**
 * Background of PDF section rows, which show only their first cell.
 */
private val SECTION_PDF = Color(0xFFE6D9BA)

/** En-tête (émetteur, signataire, date d'édition) construit comme le PDF. */
@Composable
fun rememberEnTeteApercu(vm: GezeViewModel): EnTeteApercu = remember {
    // remember has no keys, so the context is read and copied only on the first composition of
    // this call; later changes in the view model are not reflected while it stays composed. A
    // missing issuer or signatory field becomes an empty string, and ApercuPdf skips the matching
    // line.
    val pdf = vm.contexteRapportPdf()
    EnTeteApercu(
        boutique = pdf.emetteur?.nom.orEmpty(),
        adresse = pdf.emetteur?.adresse.orEmpty(),
        contact = pdf.emetteur?.contact.orEmpty(),
        editeLe = pdf.editeLe,
        signataire = pdf.signataire.orEmpty(),
    )
}

/** Titre de rubrique : libellé en majuscules + éventuel bouton d'action à droite. */
@Composable
fun TitreRubrique(titre: String, droite: (@Composable () -> Unit)? = null) {
    val c = GezeTheme.couleurs
    Row(
        modifier = Modifier.fillMaxWidth().heightIn(min = 22.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The title takes weight 1f, so an action passed as droite is pushed to the right edge;
        // with no action, the title fills the row.
        Text(
            titre.uppercase(),
            fontSize = 11.5.sp,
            letterSpacing = 1.4.sp,
            fontWeight = FontWeight.Bold,
            color = c.attenue,
            modifier = Modifier.weight(1f),
        )
        if (droite != null) droite()
    }
}

/** Ligne de période du rapport : période en clair + raccourci pour la changer. */
@Composable
fun LignePeriodeRapport(titre: String, sous: String, surChanger: () -> Unit) {
    val c = GezeTheme.couleurs
    // The whole row is the click target and carries the accessibility label. The "Changer" text at
    // the end is only a visual cue with no handler of its own.
    Row(
        modifier = Modifier
            .fillMaxWidth().heightIn(min = 60.dp)
            .clip(RoundedCornerShape(16.dp)).background(c.fond)
            .border(1.5.dp, c.ligne, RoundedCornerShape(16.dp))
            .clickable(role = Role.Button, onClickLabel = "Changer la période", onClick = { surChanger() })
            .padding(horizontal = 14.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        IcCalendrier(
            Modifier.size(24.dp),
            couleur = c.or,
        )
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(1.dp),
        ) {
            // Title and subtitle each stay on one line and end in an ellipsis, so a long period
            // text cannot grow the row past its content height.
            Text(
                titre,
                fontSize = 16.5.sp,
                fontWeight = FontWeight.Bold,
                color = c.encre,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Text(
                sous,
                fontSize = 12.5.sp,
                color = c.attenue,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        Text(
            "Changer",
            fontSize = 14.sp,
            color = c.or,
            fontWeight = FontWeight.Bold,
        )
    }
}

/**
 * Le sélecteur de période du rapport : une feuille montant du bas de
 * l'écran, chaque ligne montrant le mot, le sous-libellé et une coche en or
 * sur la période choisie. Toucher une ligne choisit la période.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FeuillePeriodeRapport(
    choix: List<ChoixFeuille>,
    surFermer: () -> Unit,
) {
    val c = GezeTheme.couleurs
    // skipPartiallyExpanded = true makes the sheet open fully instead of stopping at a half-height
    // state. Only a dismiss gesture calls surFermer. Choosing a line calls that entry's own
    // surChoisir, so closing the sheet after a choice is left to that callback or to the caller.
    ModalBottomSheet(
        onDismissRequest = surFermer,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor = c.surface,
    ) {
        // navigationBarsPadding keeps the last choice above the system navigation bar.
        Column(
            Modifier
                .padding(horizontal = 14.dp)
                .padding(bottom = 22.dp)
                .navigationBarsPadding(),
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            Text(
                "La période",
                color = c.encre,
                fontSize = 19.sp,
                fontFamily = FontFamily.Serif,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(start = 6.dp, bottom = 6.dp),
            )
            // Entries are drawn in list order. Each entry's own actif flag alone decides its
            // highlighted background, its subtitle colour and its check mark; the sheet compares
            // against no selected value.
            choix.forEach { feuille ->
                Row(
                    Modifier
                        .fillMaxWidth()
                        .heightIn(min = 54.dp)
                        .clip(RoundedCornerShape(12.dp))
                        .background(if (feuille.actif) c.choisi else Color.Transparent)
                        .clickable(role = Role.Button) { feuille.surChoisir() }
                        .padding(horizontal = 10.dp, vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The text column takes weight 1f, which keeps the check icon at the right
                    // edge.
                    Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                        Text(
                            feuille.mot,
                            color = c.encre,
                            fontSize = 15.5.sp,
                            fontWeight = FontWeight.SemiBold,
                        )
                        Text(
                            feuille.sous,
                            color = if (feuille.actif) c.encre2 else c.attenue,
                            fontSize = 12.5.sp,
                        )
                    }
                    if (feuille.actif) {
                        IcCoche(Modifier.size(18.dp), c.or)
                    }
                }
            }
        }
    }
}

// Les chiffres en bref d'un rapport, côte à côte, chacun dans sa colonne.
@Composable
fun EnBref(chiffres: List<ChiffreBref>, devise: Devise) {
    val couleurs = GezeTheme.couleurs
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Each figure gets an equal share of the row through weight(1f). With four figures and
        // three 8 dp gaps, each card is (W − 24 dp) / 4 wide.
        chiffres.forEach { bref ->
            val texte = if (!bref.montant) {
                bref.valeur.toString()
            } else when {
                bref.ton == TonBref.ENTREE && bref.valeur > 0 -> "+" + formatMontant(bref.valeur, devise)
                bref.ton == TonBref.SORTIE && bref.valeur > 0 -> "\u2212" + formatMontant(bref.valeur, devise)
                bref.ton == TonBref.NET && bref.valeur > 0 -> "+" + formatMontant(bref.valeur, devise)
                else -> formatMontant(bref.valeur, devise)
            }
            // Couleur selon le ton ; NET et DU dépendent du signe de la valeur,
            // le reste est en encre.
            val couleurMontant = when (bref.ton) {
                TonBref.ENTREE -> couleurs.entree
                // Because the tests are >= 0 and > 0, a NET of exactly 0 takes the incoming
                // colour, while a DU of 0 falls back to ink. SORTIE stays in ink even with its
                // minus sign.
                TonBref.NET -> if (bref.valeur >= 0) couleurs.entree else couleurs.sortie
                TonBref.DU -> if (bref.valeur > 0) couleurs.sortie else couleurs.encre
                else -> couleurs.encre
            }
            // fontFeatureSettings "tnum" asks for tabular digits, so amounts with the same number
            // of characters take the same width. The step-based auto size tries sizes from 15 sp
            // down to 10 sp in 0.5 sp steps (eleven candidates) and keeps the largest one that
            // fits on one line.
            Column(
                Modifier.weight(1f).clip(RoundedCornerShape(14.dp)).background(couleurs.fond2)
                    .padding(horizontal = 12.dp, vertical = 11.dp),
                verticalArrangement = Arrangement.spacedBy(2.dp),
            ) {
                // Le mot ne se replie jamais sur deux lignes.
                Text(
                    bref.mot, fontSize = 11.5.sp, color = couleurs.attenue,
                    maxLines = 1, overflow = TextOverflow.Ellipsis,
                )
                // Le montant rétrécit pour tenir sur une ligne dans sa colonne.
                BasicText(
                    texte,
                    style = LocalTextStyle.current.merge(
                        TextStyle(
                            color = couleurMontant, fontSize = 15.sp, fontWeight = FontWeight.Bold,
                            fontFeatureSettings = "tnum",
                        )
                    ),
                    autoSize = TextAutoSize.StepBased(maxFontSize = 15.sp, minFontSize = 10.sp, stepSize = 0.5.sp),
                    maxLines = 1,
                )
            }
        }
    }
}

// ── Choix du format (PDF / Excel) ─────────────────────────────────────────

/** Sélecteur PDF / Excel. Affichage pur — l'état vit chez l'appelant. */
@Composable
fun ChoixApercu(enExcel: Boolean, surChoisir: (Boolean) -> Unit) {
    val c = GezeTheme.couleurs
    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        // Each pair maps a button to the enExcel value it selects: false for PDF, true for Excel.
        // A button is active when enExcel equals its value, so exactly one of the two is
        // highlighted. Tapping calls surChoisir with that value, even when it is already selected.
        listOf(false to "PDF", true to "Excel").forEach { (vise, texte) ->
            val actif = enExcel == vise
            // The 99 dp corner radius is more than half the 34 dp minimum height, which gives a
            // full pill shape.
            Box(
                modifier = Modifier
                    .heightIn(min = 34.dp)
                    .clip(RoundedCornerShape(99.dp))
                    .background(if (actif) c.choisi else Color.Transparent)
                    .border(
                        1.5f.dp,
                        if (actif) c.or else c.ligne,
                        RoundedCornerShape(99.dp),
                    )
                    .clickable(onClickLabel = "Aperçu en $texte", role = Role.Button) { surChoisir(vise) }
                    .padding(horizontal = 14.dp),
                contentAlignment = Alignment.Center,
            ) { Text(texte, color = c.encre, fontSize = 13.sp, fontWeight = FontWeight.Bold) }
        }
    }
}

// ── Géométrie ─────────────────────────────────────────────────────────────

/**
 * Largeurs de colonnes : les colonnes chiffrées prennent la largeur de leur contenu (sur les 40 premières
 * rangées), la première colonne et les colonnes de texte se partagent le reste.
 */
private fun largeursDe(tab: TableauRapport, dispo: Dp): List<Dp> {
    // Only the first LIGNES_APERCU rows are measured, the same rows the previews draw, so later
    // rows never widen a column.
    val lignes = tab.rangees.take(LIGNES_APERCU)
    // First pass. Column 0 starts at 116 dp and text columns at 90 dp; these only weight the share
    // of leftover space. Other columns are sized from their longest string among measured cells,
    // total and title, at 6.4 dp per character plus 10 dp, clamped to 40–170 dp. A missing cell
    // counts as length 0. Worked numbers: 15 characters give 15 × 6.4 + 10 = 106 dp; 3 characters
    // give 29.2 dp, raised to 40; 30 characters give 202 dp, cut to 170.
    val larges = tab.colonnes.mapIndexed { k, col ->
        if (k == 0 || col.nature == NatureColonne.TEXTE) {
            val meilleure = if (k == 0) 116f else 90f
            meilleure.dp
        } else {
            val plusLong = (lignes.map { l -> l.getOrNull(k)?.let { texteCellule(it, col.nature, tab.devise) }.orEmpty().length } +
                totalDe(tab, k).length + col.titre.length).maxOrNull() ?: 0
            (plusLong * 6.4f + 10f).coerceIn(40f, 170f).dp
        }
    }
    // flex holds the indices of column 0 and of every TEXTE column. fixe is the summed width of
    // the other columns, and restant is what dispo leaves for the flex columns.
    val flex = tab.colonnes.indices.filter { it == 0 || tab.colonnes[it].nature == NatureColonne.TEXTE }
    val fixe = larges.filterIndexed { k, _ -> k !in flex }.fold(0.dp) { somme, w -> somme + w }
    val flexTotal = flex.fold(0.dp) { somme, i -> somme + larges[i] }
    val restant = dispo - fixe
    // Second pass. Flex columns are scaled by restant / flexTotal, which keeps their 116:90 ratio,
    // while numeric columns keep their first-pass width. Example: dispo 360 dp, one 86.8 dp amount
    // column, column 0 and one text column. Then restant = 273.2 and the ratio is 273.2 / 206 ≈
    // 1.326, giving about 153.9 and 119.4 dp, for 360 dp in all. When restant is below flexTotal,
    // even negative, each scaled width is floored at 60 dp, and the callers' horizontal scroll
    // absorbs the extra width.
    return larges.mapIndexed { k, w ->
        if (k in flex) {
            if (flexTotal <= restant) w * (restant / flexTotal)
            else (w * (restant / flexTotal)).coerceAtLeast(60.dp)
        } else w
    }
}

/** Alignement d'une colonne : les colonnes chiffrées se calent à droite, le reste à gauche. */
private fun alignDe(tab: TableauRapport, k: Int): TextAlign =
    if (k > 0 && tab.colonnes[k].nature != NatureColonne.TEXTE) TextAlign.End else TextAlign.Start

/**
 * Gives the text for column k of the total row; largeursDe also measures it. Column 0 always reads
 * "Total". A column with no entry in totaux, including any column beyond the end of totaux, stays
 * empty. NOMBRE columns show the raw number, and other natures are formatted as amounts. The PDF
 * preview replaces the column 0 label with its own "TOTAL".
 */
private fun totalDe(tab: TableauRapport, k: Int): String {
    val total = tab.totaux.getOrNull(k)
    return when {
        k == 0 -> "Total"
        total == null -> ""
        tab.colonnes[k].nature == NatureColonne.NOMBRE -> total.toString()
        else -> formatMontant(total, deviseDe(tab.devise))
    }
}

/** La rangée du reste à percevoir : son libellé en première colonne, le montant en dernière. */
private fun texteReste(tab: TableauRapport, reste: Long, devise: String, k: Int): String = when (k) {
    // Used for the reste row of the spreadsheet preview. In a single-column report, column 0 is
    // also the last column, and the label wins because the first branch matches first.
    0 -> "Reste à percevoir"
    tab.colonnes.lastIndex -> formatMontant(reste, deviseDe(devise))
    else -> ""
}

// Preview frame of a report: shows the Excel or PDF preview inside a bordered, rounded box.
@Composable
fun ApercuDuFichier(
    tab: TableauRapport,
    enExcel: Boolean,
    entete: EnTeteApercu,
    periode: String,
) {
    val couleurs = GezeTheme.couleurs
    // The frame has a fixed height of 440 dp, so both previews scroll inside it. The clip keeps
    // their content within the rounded corners.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(440.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(PAPIER_AP)   // papier blanc
            .border(1.dp, couleurs.ligne, RoundedCornerShape(12.dp)),
        contentAlignment = Alignment.TopStart,
    ) {
        // Switching format replaces one preview composable with the other. Their remembered scroll
        // states go with them, so a preview shown again starts from the top.
        if (enExcel) {
            ApercuExcel(tab, periode)
        } else {
            ApercuPdf(tab, entete, periode)
        }
    }
}

// ---------------------------------- L'APERÇU PDF façon papier -------------------------

/**
 * L'aperçu PDF tel qu'il sortira sur papier : bandeau RAPPORT, boutique alignée à droite,
 * titre, période, lignes denses et signature. Lecture seule.
 */
@Composable
private fun ApercuPdf(rapport: TableauRapport, apercu: EnTeteApercu, s: String) {
    // devise goes unchanged to texteCellule, and through deviseDe wherever formatMontant is called
    // directly.
    val devise = rapport.devise
    // The page scrolls vertically as a whole. The table below adds its own horizontal scroll for
    // columns wider than the page.
    Column(
        Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        // Bandeau RAPPORT.
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(
                "RAPPORT", Modifier.weight(1f), color = OR_PDF, fontSize = 8.5.sp,
                fontWeight = FontWeight.Bold, letterSpacing = 1.5.sp,
            )
            // Every optional header part is checked with isNotBlank, so an empty or
            // whitespace-only value removes its line instead of leaving a gap; the empty strings
            // from rememberEnTeteApercu rely on this.
            if (apercu.editeLe.isNotBlank())
                Text("Édité le ${apercu.editeLe}", color = GRIS_PDF, fontSize = 8.5.sp)
        }
        // Entreprise — alignée à droite, comme le PDF.
        if (apercu.boutique.isNotBlank()) {
            Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.End) {
                Text(
                    apercu.boutique, color = ENCRE_PDF, fontSize = 10.5.sp,
                    fontWeight = FontWeight.Bold, maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // The shop name is held to one line, while the address and the contact may each
                // take two lines before the ellipsis.
                if (apercu.adresse.isNotBlank()) Text(
                    apercu.adresse, color = GRIS_PDF, fontSize = 8.5.sp,
                    textAlign = TextAlign.End, maxLines = 2, overflow = TextOverflow.Ellipsis,
                )
                if (apercu.contact.isNotBlank()) Text(
                    apercu.contact, color = GRIS_PDF, fontSize = 8.5.sp,
                    textAlign = TextAlign.End, maxLines = 2, overflow = TextOverflow.Ellipsis,
                )
            }
        }
        // Titre et phrase de période.
        Text(
            rapport.titre, color = ENCRE_PDF, fontSize = 16.sp, fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(top = 2.dp),
        )
        // s is the period phrase. Like the header parts, it is skipped when blank.
        if (s.isNotBlank()) Text(s, color = GRIS_PDF, fontSize = 10.sp)
        // Note — en une ligne.
        rapport.note?.takeIf { it.isNotBlank() }?.let {
            Text(
                it, color = GRIS_PDF, fontSize = 8.5.sp, maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // A 1 dp rule in OR_PDF separates the title block from the table.
        Box(Modifier.padding(top = 4.dp, bottom = 6.dp).fillMaxWidth().height(1.dp).background(OR_PDF))

        // Le tableau : largeurs dérivées de la largeur disponible.
        BoxWithConstraints(Modifier.fillMaxWidth()) {
            // maxWidth is the width inside the page padding, so the flex columns share the whole
            // content width; numeric columns can still push the sum past it.
            val largeurs = largeursDe(rapport, maxWidth)
            // This one summed width is used for every row, separator and border line, so all rows
            // stay aligned when the table is scrolled sideways.
            val largeurTotale: Dp = largeurs.fold(0.dp) { acc, l -> acc + l }

            Column(Modifier.horizontalScroll(rememberScrollState())) {
                Box(Modifier.width(largeurTotale).height(1.dp).background(GRILLE_PDF))
                // Ligne d'en-tête : libellés en majuscules.
                ligne(largeurTotale, rapport, largeurs, BANDEAU_PDF, true, 8f) {
                    // Header cells show each column title in upper case at 8 sp, on the banner
                    // background.
                    rapport.colonnes[it].titre.uppercase()
                }
                // Only the first 40 rows (LIGNES_APERCU) are drawn, as the note below counts. With
                // 55 rows, 40 are shown and the note reads "… et 15 autres lignes".
                rapport.rangees.take(LIGNES_APERCU).forEachIndexed { i, cellules ->
                    when (rapport.genreDe(i)) {
                        // Section rows keep only the first cell's text, in column 0, and the other
                        // columns stay blank. The label is still cut to column 0's width, and a
                        // row with no cells gives an empty label.
                        GenreRangee.SECTION -> ligne(largeurTotale, rapport, largeurs, SECTION_PDF, true, 9.5f) {
                            if (it == 0) cellules.firstOrNull()?.texte ?: "" else ""
                        }
                        // Sub-total rows are bold on the banner background; normal rows are plain
                        // on a transparent background. genreDe receives i, which is the row's
                        // index in rangees, because take keeps the leading rows in order.
                        GenreRangee.SOUS_TOTAL -> ligne(largeurTotale, rapport, largeurs, BANDEAU_PDF, true, 9.5f) {
                            cellules.getOrNull(it)?.let { c -> texteCellule(c, rapport.colonnes[it].nature, devise) } ?: ""
                        }
                        else -> ligne(largeurTotale, rapport, largeurs, Color.Transparent, false, 9.5f) {
                            cellules.getOrNull(it)?.let { c -> texteCellule(c, rapport.colonnes[it].nature, devise) } ?: ""
                        }
                    }
                }
                // Total général.
                ligne(largeurTotale, rapport, largeurs, BANDEAU_PDF, true, 9.5f) {
                    // Column 0 is forced to "TOTAL" here; the other columns come from totalDe and
                    // are blank where no total exists.
                    if (it == 0) "TOTAL" else totalDe(rapport, it)
                }
                // Closing border of the table, at the same width as the rows.
                Box(Modifier.width(largeurTotale).height(1.dp).background(GRILLE_PDF))
            }
        }

        // The count uses the whole list. With 40 rows or fewer the result is zero or negative, and
        // no note appears.
        val restants = rapport.rangees.size - LIGNES_APERCU
        if (restants > 0) Text("… et $restants autres lignes, toutes dans le fichier.", color = GRIS_PDF, fontSize = 9.sp)

        // Reste à percevoir en pied.
        rapport.resteAPercevoir?.let {
            // The outstanding amount is shown as a footer sentence under the table. The
            // spreadsheet preview shows the same amount as a numbered grid row instead.
            Text(
                "Reste à percevoir · tous les projets : ${formatMontant(it, deviseDe(devise))}",
                color = ENCRE_PDF, fontSize = 9.5.sp, fontWeight = FontWeight.Bold,
            )
        }
        // Zone de signature.
        if (apercu.signataire.isNotBlank()) {
            // The signature block appears only when the signatory is not blank. It ends with a 140
            // dp rule under the name.
            Column(Modifier.padding(top = 14.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Text(
                    "ÉTABLI PAR", color = GRIS_PDF, fontSize = 7.5.sp, fontWeight = FontWeight.Bold, letterSpacing = 1.3.sp,
                )
                Text(apercu.signataire, color = ENCRE_PDF, fontSize = 10.5.sp, fontWeight = FontWeight.Bold)
                Box(Modifier.padding(top = 4.dp).width(140.dp).height(1.dp).background(Color(0xFFBEB6AC)))
            }
        }
        // The credit line is shown whatever the header content.
        Text("Fait avec Gézé", Modifier.padding(top = 10.dp), color = GRIS_PDF, fontSize = 7.5.sp)
    }
}

// Une ligne du tableau de l'aperçu PDF : une cellule par colonne, puis un filet de séparation.
@Composable
private fun ligne(
    largeurTotale: Dp,
    rapport: TableauRapport,
    largeurs: List<Dp>,
    fond: Color,
    gras: Boolean,
    taille: Float,
    texte: (Int) -> String,
) {
    // This overload takes the total width first and draws one PDF row; the grid overload below is
    // chosen by its List<Dp> first argument. texte is called once per column index, in order, and
    // each cell gets largeurs[k] with 4 dp of inner padding, one line and an ellipsis. largeurs
    // must hold one width per column, as largeursDe returns.
    Row(
        modifier = Modifier
            .width(largeurTotale)
            .background(fond)
            .padding(vertical = 4.dp)
    ) {
        for (k in rapport.colonnes.indices) {
            Text(
                text = texte(k),
                modifier = Modifier
                    .width(largeurs[k])
                    .padding(horizontal = 4.dp),
                color = ENCRE_PDF,
                fontSize = taille.sp,
                fontWeight = if (gras) FontWeight.Bold else FontWeight.Normal,
                textAlign = alignDe(rapport, k),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
        }
    }
    // The separator is drawn after every row, header and total included, so consecutive rows are
    // always split by a 1 dp line.
    Box(
        Modifier
            .width(largeurTotale)
            .height(1.dp)
            .background(FILET_PDF)
    )
}

/**
 * L'APERÇU TABULAIRE d'un rapport, présenté en « CLASSEUR EXCEL » : grille aux colonnes
 * nommées A, B, C…, lignes numérotées (titre, période, en-tête, rangées, total, reste à
 * percevoir, note) et onglet vert en bas portant le titre du rapport.
 */
@Composable
private fun ApercuExcel(rapport: TableauRapport, periode: String) {
    val devise = rapport.devise
    // The grid takes weight 1f of the frame's height and the 28 dp sheet tab sits below it, so the
    // tab stays in view while the grid scrolls.
    Column(Modifier.fillMaxWidth()) {
        BoxWithConstraints(Modifier.weight(1f).fillMaxWidth()) {
            // Largeurs des colonnes réparties sur la largeur disponible, moins une marge de 26 dp.
            val largeur = maxWidth - 26.dp
            // The 26 dp matches the numbering cell at the start of every grid row. When the
            // columns fit, the numbering cell plus the columns equals the frame width.
            val largeurs = largeursDe(rapport, largeur)
            // Défilement vertical et horizontal de la grille.
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()).horizontalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // Rangée d'ENTÊTE du classeur : les LETTRES de colonne.
                val lettres = remember { { c: Int -> ('A' + c).toString() } }
                // The letter row has an empty number cell and entete = true, which greys and
                // centres the labels and draws them unbold. Index 0 gives "A" and index 2 gives
                // "C".
                ligne(largeurs, rapport, "", FOND_GRILLE_AP, false, lettres, entete = true)
                // Rows 1 to 3 are free text across all columns: the title in bold, the period
                // phrase, then an empty spacer row. The column titles follow as row 4.
                ligneLibre(largeurs, "1", rapport.titre, gras = true)
                ligneLibre(largeurs, "2", periode, gras = false)
                ligneLibre(largeurs, "3", "", gras = false)
                // ENTÊTE : le TITRE de chaque colonne.
                val entete = remember(rapport) { { c: Int -> rapport.colonnes[c].titre } }
                // The local lambda named entete is passed positionally as libelle, while the named
                // argument entete = false is the header flag. The column titles therefore get
                // normal text colour and per-column alignment, in bold on their own fill.
                ligne(largeurs, rapport, "4", Color(0xFFE8F0E3), true, entete, entete = false)
                // Au plus 40 rangées, numérotées à partir de 5 ; celles qui ne sont pas NORMALE sont
                // mises en valeur. `remember` garde le lambda tant que sa rangée, le rapport et la
                // devise ne changent pas.
                rapport.rangees.take(LIGNES_APERCU).forEachIndexed { i, rangee ->
                    val indexEcran = i + 5
                    // Any row whose genre is not NORMALE, such as a section or a sub-total, is
                    // drawn bold. Unlike in the PDF preview, section rows here still show every
                    // cell.
                    val surligne = rapport.genreDe(i) != GenreRangee.NORMALE
                    // Texte de chaque cellule selon la nature de sa colonne ; vide hors de la rangée.
                    val texte = remember(rangee, rapport, devise) {
                        { c: Int ->
                            rangee.getOrNull(c)?.let { texteCellule(it, rapport.colonnes[c].nature, devise) }.orEmpty()
                        }
                    }
                    // Data rows are drawn on a white fill.
                    ligne(largeurs, rapport, indexEcran.toString(), Color.White, surligne, texte, entete = false)
                }
                // Ligne de total, puis le reste à percevoir s'il existe.
                val indexTotal = rapport.rangees.size.coerceAtMost(LIGNES_APERCU) + 5
                // The total row and the reste row share the same fill and are bold. Here totalDe
                // labels column 0 "Total".
                ligne(largeurs, rapport, indexTotal.toString(), Color(0xFFFFF7E0), true, remember(rapport) { { c: Int -> totalDe(rapport, c) } }, false)
                // The reste row exists only when resteAPercevoir is non-null, and it takes the
                // next number, for example 9 after a total at 8.
                rapport.resteAPercevoir?.let { reste ->
                    ligne(
                        largeurs, rapport, (indexTotal + 1).toString(), Color(0xFFFFF7E0), true,
                        remember(rapport, reste, devise) { { c: Int -> texteReste(rapport, reste, devise, c) } }, false,
                    )
                }
                // La note, sous le total, précédée d'une ligne vide.
                rapport.note?.takeIf { it.isNotBlank() }?.let { note ->
                    val ligneNote = indexTotal + (if (rapport.resteAPercevoir == null) 1 else 2)
                    ligneLibre(largeurs, (ligneNote).toString(), "", gras = false)
                    ligneLibre(largeurs, (ligneNote + 1).toString(), note, gras = false)
                }
                // As in the PDF preview, the count uses the full list. The note is plain text
                // inside the scrolled grid and has no row number.
                val restantes = rapport.rangees.size - LIGNES_APERCU
                if (restantes > 0) {
                    Text(
                        "… et $restantes autres lignes, toutes dans le fichier.",
                        modifier = Modifier.padding(8.dp),
                        fontSize = 9.5.sp,
                        color = GRIS_GRILLE_AP,
                    )
                }
            }
        }
        // Onglet vert en bas, au titre du rapport.
        Row(
            Modifier.fillMaxWidth().height(28.dp).background(FOND_GRILLE_AP).padding(horizontal = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Only the top corners of the tab are rounded, and a long title ends in an ellipsis.
            Text(
                rapport.titre, Modifier
                    .clip(RoundedCornerShape(topStart = 4.dp, topEnd = 4.dp))
                    .background(Color.White).padding(horizontal = 10.dp, vertical = 3.dp),
                fontSize = 10.5.sp, fontWeight = FontWeight.Bold, color = VERT_EXCEL_AP, maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

/**
 * Une ligne de la grille : la cellule de numérotation à gauche, puis une cellule par
 * colonne précédée d'un trait de grille, et un trait horizontal sous la ligne.
 * [entete] peint le texte des cellules en gris et l'aligne au centre.
 */
@Composable
private fun ligne(
    largeurs: List<Dp>,
    rapport: TableauRapport,
    texte: String,
    fond: Color,
    gras: Boolean,
    libelle: (Int) -> String,
    entete: Boolean = false,
) {
    // Each call draws a 24 dp row: a 26 dp numbering cell, then for each column a 1 dp vertical
    // line and a text cell of largeurs[k] minus 1 dp. Each column therefore takes exactly
    // largeurs[k], line included, and the horizontal line below spans 26 dp plus the sum of
    // largeurs, as in ligneLibre.
    Row(
        modifier = Modifier.height(24.dp).background(fond),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier.width(26.dp).height(24.dp).background(FOND_GRILLE_AP),
            contentAlignment = Alignment.Center,
        ) {
            // texte is the row number shown in the numbering cell; the letter row passes an empty
            // one.
            Text(text = texte, color = GRIS_GRILLE_AP, fontSize = 9.5.sp)
        }
        // libelle is called once per column index. The callers' lambdas return "" for cells
        // missing from a short row.
        rapport.colonnes.indices.forEach { k ->
            Box(modifier = Modifier.width(1.dp).height(24.dp).background(GRILLE_AP))
            Text(
                text = libelle(k),
                modifier = Modifier.width(largeurs[k] - 1.dp)
                    .padding(horizontal = 5.dp),
                color = if (entete) GRIS_GRILLE_AP else Color(0xFF202124),
                fontSize = 10.sp,
                fontWeight = if (gras) FontWeight.Bold else FontWeight.Normal,
                textAlign = if (entete) TextAlign.Center else alignDe(rapport, k),
                overflow = TextOverflow.Ellipsis,
                // Une cellule du tableur = une seule ligne : sur petit écran le libellé
                // s'abrège au lieu de passer à la ligne dans la case étroite.
                maxLines = 1,
            )
        }
    }
    val total = 26.dp + largeurs.fold(0.dp) { a, b -> a + b }
    Box(modifier = Modifier.height(1.dp).width(total).background(GRILLE_AP))
}

/** Ligne de la grille réservée à un texte libre : la cellule de numérotation, puis le
 * texte sur toute la largeur des colonnes. */
@Composable
private fun ligneLibre(
    largeurs: List<Dp>,
    texte: String,
    libelle: String,
    gras: Boolean,
) {
    // Unlike ligne, this row has no background parameter and only one vertical line. Its text cell
    // spans the sum of all column widths minus that 1 dp line, so a long title or period runs
    // across every column before the ellipsis.
    Row(
        modifier = Modifier.height(24.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier.width(26.dp).height(24.dp).background(FOND_GRILLE_AP),
            contentAlignment = Alignment.Center,
        ) {
            Text(text = texte, color = GRIS_GRILLE_AP, fontSize = 9.5.sp)
        }
        Box(modifier = Modifier.width(1.dp).height(24.dp).background(GRILLE_AP))
        val largeurTotale = largeurs.fold(0.dp) { a, b -> a + b }
        Text(
            text = libelle,
            modifier = Modifier.width(largeurTotale - 1.dp)
                .padding(horizontal = 5.dp),
            color = Color(0xFF202124),
            fontSize = 10.sp,
            fontWeight = if (gras) FontWeight.Bold else FontWeight.Normal,
            overflow = TextOverflow.Ellipsis,
            // Une seule ligne comme le reste du tableur ; s'abrège au lieu d'envahir l'écran.
            maxLines = 1,
        )
    }
    val total = 26.dp + largeurs.fold(0.dp) { a, b -> a + b }
    Box(modifier = Modifier.height(1.dp).width(total).background(GRILLE_AP))
}

// Libellé dans la première colonne, montant restant dans la dernière, cellules vides ailleurs.
private fun libelleTotal(rapport: TableauRapport, montant: Long, devise: String, i: Int): String = when (i) {
    0 -> "Reste à percevoir"
    rapport.colonnes.lastIndex -> formatMontant(montant, deviseDe(devise))
    else -> ""
}

// Footer of the report preview: the row of file choices with a check on the selected one,
// and the share button.
@Composable
fun PiedDuRapport(
    fichier: FichierRapport,
    actif: Boolean,
    surFichier: (FichierRapport) -> Unit,
    surPartager: () -> Unit,
) {
    val couleurs = GezeTheme.couleurs
    Column(
        Modifier
            .fillMaxWidth()
            .background(couleurs.surface)
            .padding(start = 14.dp, top = 10.dp, end = 14.dp, bottom = 16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text("Fichier", color = couleurs.attenue, fontSize = 12.5.sp)
            // One pill is drawn per FichierRapport entry, in the enum's declaration order. The
            // entry equal to fichier gets the check icon, the highlighted fill and a border in
            // couleurs.or. Tapping any pill, the current one included, calls surFichier with that
            // entry.
            FichierRapport.entries.forEach { choix ->
                val choisi = choix == fichier
                Row(
                    Modifier
                        .heightIn(min = 40.dp)
                        .clip(RoundedCornerShape(99.dp))
                        .background(if (choisi) couleurs.choisi else Color.Transparent)
                        .border(
                            1.5.dp,
                            if (choisi) couleurs.or else couleurs.ligne,
                            RoundedCornerShape(99.dp),
                        )
                        .clickable(role = Role.Button, onClickLabel = "Fichier ${choix.nom}") { surFichier(choix) }
                        .padding(horizontal = 15.dp),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    if (choisi) IcCoche(Modifier.size(14.dp), couleurs.or)
                    Text(choix.nom, color = couleurs.encre, fontSize = 14.5.sp, fontWeight = FontWeight.Bold)
                }
            }
        }
        // When actif is false, clickable(enabled = false) ignores taps and the icon and label take
        // muted colours. The label still names fichier.article.
        Row(
            Modifier
                .fillMaxWidth()
                .heightIn(min = 52.dp)
                .clip(RoundedCornerShape(16.dp))
                .background(if (actif) couleurs.encre else couleurs.ligne)
                .clickable(enabled = actif, role = Role.Button, onClick = surPartager),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IcExport(
                Modifier.size(20.dp),
                if (actif) couleurs.fond else couleurs.attenue,
            )
            Spacer(Modifier.width(10.dp))
            Text(
                "Partager ${fichier.article}",
                color = if (actif) couleurs.fond else couleurs.attenue,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
            )
        }
    }
}
