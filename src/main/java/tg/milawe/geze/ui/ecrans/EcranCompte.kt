/*
 * Shows one account's detail screen in Jetpack Compose from a ready-made FicheCompte and a list of
 * account summaries, and reports every user action through the caller's callbacks without changing
 * any data itself. EcranCompte lays out a header, then the balance card built by BlocHaut.
 * BlocHaut adds the in/out totals and, for project accounts, EtageProjet. Below come an optional
 * remaining-to-receive panel and the recent operations drawn by LigneApercu. Three remembered
 * booleans decide which of the export, transfer and edit sheets is open; each sheet's confirm
 * action first calls the caller's callback and then clears its own flag. Amounts go through
 * formatMontant and share the tabular-figure style ChiffresTab so numbers line up.
 */
package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.datetime.LocalDate
import tg.milawe.geze.domain.Devise
import tg.milawe.geze.ui.ApercuOperation
import tg.milawe.geze.ui.CompteResume
import tg.milawe.geze.ui.FicheCompte
import tg.milawe.geze.ui.formatMontant
import tg.milawe.geze.ui.tailleQuiTient
import tg.milawe.geze.ui.composants.IcExport
import tg.milawe.geze.ui.composants.IcFlecheEntree
import tg.milawe.geze.ui.composants.IcFlecheSortie
import tg.milawe.geze.ui.composants.IcCrayon
import tg.milawe.geze.ui.composants.IcRetour
import tg.milawe.geze.ui.composants.IcEchange
import tg.milawe.geze.ui.composants.IcListe
import tg.milawe.geze.ui.composants.RondCompte
import tg.milawe.geze.ui.composants.FeuilleCompte
import tg.milawe.geze.ui.composants.FeuilleTransfert
import tg.milawe.geze.ui.theme.GezeTheme

/**
 * Fiche d'un compte : solde, entrées et sorties, actions (exporter, transférer, voir tout)
 * et dernières opérations, avec les feuilles d'export, de transfert et de modification.
 */
@Composable
fun EcranCompte(
    fiche: FicheCompte,
    devise: Devise,
    comptes: List<CompteResume>,
    masqueDesAutresComptes: Boolean,
    surRetour: () -> Unit,
    surVoirTout: () -> Unit,
    surExporterCsv: () -> Unit,
    surExporterExcel: () -> Unit,
    surExporterPdf: () -> Unit,
    surModifierCompte: (nom: String, couleur: Long, avancement: Long?) -> Unit,
    surArchiver: (() -> Unit)?,
    surValiderTransfert: (depuis: String, vers: String, montant: Long, date: LocalDate) -> Unit,
    surOuvrirOperation: (String) -> Unit,
) {
    val c = GezeTheme.couleurs
    // Sheet visibility lives only in this composition: it survives recomposition but is lost when
    // the screen leaves composition, so each visit starts with every sheet closed.
    var feuilleTransfert by remember { mutableStateOf(false) }
    var feuilleFormats by remember { mutableStateOf(false) }

    if (feuilleFormats) {
        // Each format choice runs its export callback and then closes the sheet; dismissing closes
        // it without exporting anything.
        FeuilleFormats(
            surCsv = { surExporterCsv(); feuilleFormats = false },
            surExcel = { surExporterExcel(); feuilleFormats = false },
            surPdf = { surExporterPdf(); feuilleFormats = false },
            surFermer = { feuilleFormats = false },
        )
    }
    var feuilleCompte by remember { mutableStateOf(false) }

    // The background comes before systemBarsPadding so the page colour also fills behind the
    // system bars, while scrolling happens inside the padding; the header, card and operation list
    // scroll together as one column.
    Column(Modifier.fillMaxSize().background(c.fond).systemBarsPadding().verticalScroll(rememberScrollState())) {
        // — En-tête : Retour, titre, modifier en médaillon à droite.
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            RondBordure("Retour", surRetour) { m, col -> IcRetour(m, col) }
            // weight(1f) gives the name whatever width the two 38 dp discs leave, and maxLines = 1
            // keeps a long name from pushing the edit disc off the row.
            Text(fiche.nom, Modifier.weight(1f).padding(horizontal = 12.dp), color = c.encre, fontSize = 17.sp, fontWeight = FontWeight.Bold, maxLines = 1)
            RondBordure("Modifier le compte", { feuilleCompte = true }) { m, col -> IcCrayon(m, col) }
        }

        // The actions are passed as a slot, so BlocHaut places them under the balance while the
        // sheet flags they toggle stay in this function.
        BlocHaut(fiche, devise) {
            ActionRonde("Exporter", { feuilleFormats = true }) { m, col -> IcExport(m, col) }
            ActionRonde("Transférer", { feuilleTransfert = true }) { m, col -> IcEchange(m, col) }
            // Same callback as the "Voir tout" link above the operation list, so both lead to the
            // same place.
            ActionRonde("Voir tout", surVoirTout) { m, col -> IcListe(m, col) }
        }

        // Project accounts show their remaining amount inside EtageProjet instead, so this panel
        // appears only for other accounts with a positive amount still owed; zero or a negative
        // value hides it.
        if (!fiche.estProjet && fiche.resteAPercevoir > 0L) {
            Spacer(Modifier.height(16.dp))
            Row(
                modifier = Modifier.padding(horizontal = 16.dp).fillMaxWidth().clip(RoundedCornerShape(14.dp))
                    .background(c.surface).border(1.dp, c.ligne, RoundedCornerShape(14.dp))
                    .padding(horizontal = 15.dp, vertical = 13.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(Modifier.weight(1f)) {
                    Text("RESTE À PERCEVOIR", color = c.attenue, fontSize = 9.sp, letterSpacing = 1.2.sp)
                    Spacer(Modifier.height(3.dp))
                    Text("Ce qu'on vous doit encore sur ce compte", color = c.attenue, fontSize = 11.sp)
                }
                Text(formatMontant(fiche.resteAPercevoir, devise), color = c.or, fontSize = 15.sp, fontWeight = FontWeight.Bold, style = ChiffresTab)
            }
        }

        Spacer(Modifier.height(20.dp))
        Row(Modifier.fillMaxWidth().padding(horizontal = 20.dp), verticalAlignment = Alignment.Bottom) {
            Text("SES OPÉRATIONS", color = c.attenue, fontSize = 9.sp, fontWeight = FontWeight.Bold, letterSpacing = 1.2.sp)
            Spacer(Modifier.weight(1f))
            // The link is hidden when there are no recent operations, leaving only the empty-state
            // text below.
            if (fiche.dernieres.isNotEmpty()) {
                Text(
                    "Voir tout", color = c.or, fontSize = 12.sp, fontWeight = FontWeight.Bold,
                    modifier = Modifier.clip(RoundedCornerShape(6.dp))
                        .clickable(onClickLabel = "Voir toutes les opérations", onClick = surVoirTout)
                        .padding(horizontal = 6.dp, vertical = 3.dp),
                )
            }
        }
        Spacer(Modifier.height(6.dp))
        if (fiche.dernieres.isEmpty()) {
            Text(
                "Rien encore sur ce compte. Les opérations que vous y noterez apparaîtront ici.",
                modifier = Modifier.padding(horizontal = 20.dp, vertical = 8.dp),
                color = c.attenue, fontSize = 12.5.sp, lineHeight = 17.sp,
            )
        } else {
            // Rows keep the order of fiche.dernieres; each click hands that operation's id to
            // surOuvrirOperation.
            fiche.dernieres.forEach { op ->
                LigneApercu(op, devise) { surOuvrirOperation(op.id) }
            }
        }

        Spacer(Modifier.height(28.dp))
    }

    // The transfer sheet gets the full account list and the hide flag; after validation the
    // caller's callback runs first, then the sheet closes.
    if (feuilleTransfert) {
        FeuilleTransfert(
            comptes = comptes,
            devise = devise,
            masqueDesAutresComptes = masqueDesAutresComptes,
            fermer = { feuilleTransfert = false },
            surValider = { depuis, vers, montant, date ->
                surValiderTransfert(depuis, vers, montant, date)
                feuilleTransfert = false
            },
        )
    }

    if (feuilleCompte) {
        // The edit sheet needs this account's CompteResume, looked up by id in comptes rather than
        // taken from fiche.
        val resume = comptes.find { it.id == fiche.id }
        if (resume == null) {
            // When the account is absent from comptes the flag is reset during composition, so
            // tapping the pencil opens nothing.
            feuilleCompte = false
        } else {
            FeuilleCompte(
                compte = resume,
                devise = devise,
                fermer = { feuilleCompte = false },
                surEnregistrer = { nom, couleur, avancement ->
                    surModifierCompte(nom, couleur, avancement)
                    feuilleCompte = false
                },
                surArchiver = surArchiver?.let { archiver -> {
                    // With no archive callback, let yields null and the sheet receives no archive
                    // action; otherwise archiving also closes the sheet and then calls surRetour,
                    // so the screen is left right after archiving.
                    archiver()
                    feuilleCompte = false
                    surRetour()
                } },
            )
        }
    }
}

// ────────────────────────── Ses morceaux ──────────────────────────

// Chiffres à chasse fixe pour aligner les montants.
private val ChiffresTab = TextStyle(fontFeatureSettings = "tnum")

// Lueur dorée partant du coin haut droit de la carte du solde.
@Composable
private fun lueurBloc(): Brush {
    val c = GezeTheme.couleurs
    // A center x of Float.POSITIVE_INFINITY is placed by Compose at the right edge of the drawn
    // area, so the glow starts at the top-right corner whatever the card width; the radius is in
    // pixels, so the glow covers a smaller share of the card on denser screens.
    return Brush.radialGradient(
        colors = listOf(c.carteOr.copy(alpha = 0.22f), Color.Transparent),
        center = Offset(Float.POSITIVE_INFINITY, 0f),
        radius = 620f,
    )
}

/**
 * Balance card: account disc and name, operation count, the balance scaled to fit one line, the
 * action slot, then the in/out row; for project accounts the project stage is added under the
 * card, outside its rounded background.
 */
@Composable
private fun BlocHaut(fiche: FicheCompte, devise: Devise, actions: @Composable () -> Unit) {
    val c = GezeTheme.couleurs
    Column(Modifier.padding(horizontal = 16.dp).fillMaxWidth().padding(horizontal = 2.dp, vertical = 4.dp)) {
        // The solid colour is painted first and the gradient over it; clip comes before both so
        // the glow stays inside the 20 dp corners.
        Column(
            modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(20.dp))
                .background(c.monde).background(lueurBloc()).padding(horizontal = 18.dp, vertical = 16.dp),
        ) {
            Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
                RondCompte(fiche.nom, taille = 68.dp)
                Spacer(Modifier.height(8.dp))
                Text(fiche.nom, color = c.carteInk, fontSize = 22.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Serif, textAlign = TextAlign.Center)
                Spacer(Modifier.height(2.dp))
                Text(fiche.sousTitreFiche(), color = c.carteAttenue, fontSize = 12.5.sp, textAlign = TextAlign.Center)
                Spacer(Modifier.height(10.dp))
                Text("SOLDE DU COMPTE", color = c.carteOr, fontSize = 11.sp, fontWeight = FontWeight.Bold, letterSpacing = 1.6.sp)
                Spacer(Modifier.height(4.dp))
                // BoxWithConstraints exposes the width in pixels the balance may use, which the
                // size fitting below compares against.
                BoxWithConstraints(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                val texte = formatMontant(fiche.solde, devise)
                val mesureur = rememberTextMeasurer()
                // This style must match the weight, family and figure setting of the Text below,
                // otherwise the measured width differs from the drawn one and the chosen size may
                // overflow or come out too small.
                val stylePrincipal = ChiffresTab.copy(fontWeight = FontWeight.Bold, fontFamily = FontFamily.Serif)
                // Plus grande taille (entre 18 et 34 sp) où le solde tient sur une ligne.
                val taille = remember(texte, constraints.maxWidth) {
                    // tailleQuiTient receives the width limit in pixels, the bounds 34 and 18, and
                    // a function that measures the balance at a candidate size in sp and returns
                    // its width in pixels; remember keyed on the text and the width reruns this
                    // only when the amount or the available width changes.
                    tailleQuiTient(constraints.maxWidth, 34, 18) { px ->
                        mesureur.measure(texte, stylePrincipal.copy(fontSize = px.sp), softWrap = false, maxLines = 1).size.width
                    }
                }
                // softWrap = false with maxLines = 1 keeps the balance on a single line even if it
                // is still too wide at the smallest size; a negative balance takes the card's
                // outgoing colour.
                Text(
                    texte,
                    color = if (fiche.solde < 0) c.carteSortie else c.carteInk,
                    fontSize = taille.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = FontFamily.Serif,
                    softWrap = false,
                    maxLines = 1,
                    style = ChiffresTab,
                )
                }
                Spacer(Modifier.height(12.dp))
                // The action slot is laid out in a row centred by the parent column, 18 dp apart.
                Row(horizontalArrangement = Arrangement.spacedBy(18.dp), verticalAlignment = Alignment.Top) { actions() }
            }
            // The row appears when at least one total is positive; the other total is then shown
            // as it is, even when zero.
            if (fiche.entrees > 0L || fiche.sorties > 0L) {
                Spacer(Modifier.height(10.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(18.dp), verticalAlignment = Alignment.Top) {
                    FluxCarte(fiche.entrees, devise, entree = true)
                    FluxCarte(fiche.sorties, devise, entree = false)
                }
            }
        }
        // EtageProjet sits below the card in the outer column, so it is drawn on the page colours
        // rather than the card's.
        if (fiche.estProjet) EtageProjet(fiche, devise)
    }
}

// Étage des comptes projet : coût estimé, barre d'avancement et reste à percevoir.
@Composable
private fun EtageProjet(fiche: FicheCompte, devise: Devise) {
    val c = GezeTheme.couleurs
    Column(Modifier.fillMaxWidth()) {
        Spacer(Modifier.height(12.dp))
        Box(Modifier.fillMaxWidth().height(1.dp).background(c.ligne))
        Spacer(Modifier.height(10.dp))
        // A missing estimated cost is shown as a zero amount rather than hiding the line.
        Text("sur ${formatMontant(fiche.coutEstime ?: 0L, devise)} estimés", color = c.attenue, fontSize = 11.sp, fontWeight = FontWeight.Bold, style = ChiffresTab)
        Spacer(Modifier.height(8.dp))
        Box(Modifier.fillMaxWidth().height(7.dp).clip(RoundedCornerShape(5.dp)).background(c.ligne)) {
            // The fill never drops under 2 % of the track so some gold always shows; with
            // avancement 0.005 the bar is drawn at 2 % while the label below reads 0 %.
            Box(Modifier.fillMaxWidth(fiche.avancement.coerceAtLeast(0.02f)).height(7.dp).clip(RoundedCornerShape(5.dp)).background(c.or))
        }
        Spacer(Modifier.height(8.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            // toInt truncates toward zero: avancement 0.678 gives "67 %", not 68.
            Text("${(fiche.avancement * 100).toInt()} %", Modifier.weight(1f), color = c.attenue, fontSize = 11.5.sp, fontWeight = FontWeight.Bold)
            // Right-aligned by the weighted percentage text, this is the same resteAPercevoir
            // value that the standalone panel shows for other accounts.
            Text("reste ${formatMontant(fiche.resteAPercevoir, devise)}", color = c.encre, fontSize = 12.5.sp, fontWeight = FontWeight.Bold, style = ChiffresTab)
        }
    }
}

/**
 * One in or out total with its arrow, both in the card's entry or exit colour chosen by entree.
 */
@Composable
private fun FluxCarte(montant: Long, devise: Devise, entree: Boolean) {
    val c = GezeTheme.couleurs
    val couleur = if (entree) c.carteEntree else c.carteSortie
    Row(verticalAlignment = Alignment.CenterVertically) {
        if (entree) IcFlecheEntree(Modifier.size(13.dp), couleur) else IcFlecheSortie(Modifier.size(13.dp), couleur)
        Spacer(Modifier.width(5.dp))
        Text(formatMontant(montant, devise), color = couleur, fontSize = 12.5.sp, fontWeight = FontWeight.Bold, style = ChiffresTab)
    }
}

/**
 * Operation count turned into the card subtitle: 0 gives "Rien encore", 1 the singular, and any
 * other value, for example 5, gives "5 mouvements".
 */
private fun FicheCompte.sousTitreFiche(): String = when (nbOperations) {
    0 -> "Rien encore"
    1 -> "1 mouvement"
    else -> "$nbOperations mouvements"
}

// Médaillon de l'en-tête (Retour / Modifier) : disque bordé avec son icône.
@Composable
private fun RondBordure(libelle: String, surClic: () -> Unit, icone: @Composable (Modifier, Color) -> Unit) {
    val c = GezeTheme.couleurs
    // clip comes before background, border and clickable so the fill and the pressed ripple follow
    // the circle; onClickLabel names the action for accessibility services.
    Box(
        modifier = Modifier
            .size(38.dp)
            .clip(CircleShape)
            .background(c.surface)
            .border(1.dp, c.ligne, CircleShape)
            .clickable(onClickLabel = libelle, onClick = surClic),
        contentAlignment = Alignment.Center,
    ) {
        icone(Modifier.size(18.dp), c.encre)
    }
}

// Rond d'action de la carte du solde : 44 dp dans une zone tactile d'au moins 48 dp.
@Composable
private fun ActionRonde(mot: String, surClic: () -> Unit, icone: @Composable (Modifier, Color) -> Unit) {
    val c = GezeTheme.couleurs
    // The disc is the card's muted colour at 13 % alpha; mot serves only as the click label, so
    // the action has no visible caption.
    Box(
        modifier = Modifier
            .sizeIn(minWidth = 48.dp, minHeight = 48.dp)
            .size(44.dp)
            .clip(CircleShape)
            .background(c.carteAttenue.copy(alpha = 0.13f))
            .clickable(onClickLabel = mot, onClick = surClic),
        contentAlignment = Alignment.Center,
    ) {
        // Icons here use carteInk, the card's text colour, unlike the header discs, which use the
        // page ink.
        icone(Modifier.size(22.dp), c.carteInk)
    }
}

/**
 * One recent operation: a tinted +/− badge, the label with an optional subtitle, and the signed
 * amount, all coloured by operation.entree.
 */
@Composable
private fun LigneApercu(operation: ApercuOperation, devise: Devise, surClic: () -> Unit) {
    val c = GezeTheme.couleurs
    Row(
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 3.dp).fillMaxWidth()
            .clip(RoundedCornerShape(14.dp)).background(c.surface)
            .clickable(onClickLabel = "Voir ${operation.libelle}", onClick = surClic)
            .padding(horizontal = 14.dp, vertical = 11.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier.size(30.dp).clip(CircleShape)
                .background((if (operation.entree) c.entree else c.sortie).copy(alpha = 0.14f)),
            contentAlignment = Alignment.Center,
        ) {
            // The minus is the typographic sign "−", not a hyphen, used both in the badge and
            // before the amount.
            Text(if (operation.entree) "+" else "−", color = if (operation.entree) c.entree else c.sortie, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        }
        Spacer(Modifier.width(11.dp))
        Column(Modifier.weight(1f)) {
            Text(operation.libelle, color = c.encre, fontSize = 13.5.sp, fontWeight = FontWeight.Bold, maxLines = 1)
            // A blank subtitle adds no second line, so such rows stay one line tall.
            if (operation.sousTitre.isNotBlank()) {
                Text(operation.sousTitre, color = c.attenue, fontSize = 10.5.sp, maxLines = 1)
            }
        }
        // The sign comes from entree and is prepended to the formatted amount, so montant itself
        // is formatted as given.
        Text(
            (if (operation.entree) "+" else "−") + formatMontant(operation.montant, devise),
            color = if (operation.entree) c.entree else c.sortie,
            fontSize = 13.5.sp, fontWeight = FontWeight.Bold, style = ChiffresTab,
        )
    }
}
