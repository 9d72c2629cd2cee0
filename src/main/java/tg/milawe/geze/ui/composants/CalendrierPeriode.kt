/*
 * Renders a period picker that zooms between a twelve-year grid, a twelve-month grid and a month's
 * day grid, and reports the chosen period through a single callback. CalendrierPeriode owns all
 * navigation state (zoom level, displayed year and month) and hands each grid lambdas that either
 * select a period or move the state down one level. The grids only lay out cells and forward taps;
 * selection highlighting comes from the anchor values passed in, so it stays correct whatever is
 * being displayed. CelluleCal serves the year and month grids with a select tap plus a separate
 * open chevron, while CelluleJour is a simpler round day cell.
 */
package tg.milawe.geze.ui.composants

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.datetime.DayOfWeek
import kotlinx.datetime.LocalDate
import tg.milawe.geze.domain.isoDayNumber
import tg.milawe.geze.domain.longueurDuMois
import tg.milawe.geze.ui.Granularite
import tg.milawe.geze.ui.theme.GezeTheme

/**
 * Indexed by month minus one, so month 1 maps to index 0; the JOURS title and GrilleMois both rely
 * on this.
 */
private val MOIS_COURTS = listOf("Jan", "Fév", "Mar", "Avr", "Mai", "Juin", "Juil", "Août", "Sep", "Oct", "Nov", "Déc")
/**
 * Monday-first order must match the decalage computed in GrilleJours, which also treats Monday as
 * column 0.
 */
private val JOURS_COURTS = listOf("L", "M", "M", "J", "V", "S", "D")   // de lundi à dimanche

/**
 * Calendrier « navigateur de période », à 3 niveaux de zoom :
 *   • ANNÉES → une année ouvre ses MOIS →
 *   • MOIS   → un mois ouvre ses JOURS →
 *   • JOURS  → grille du mois + une passerelle « S » par semaine.
 *
 * Le titre en haut remonte d’un cran ; les flèches font défiler.
 * Deux gestes :
 *   - toucher toute la cellule (ou une « S » de semaine) → sélectionne la période ;
 *   - toucher le « ▸ » → ouvre le niveau de dessous
 *     SANS changer la sélection.
 *
 * [anneeAncre]/[moisAncre]/[jourAncre] = période réellement choisie (0 si pas
 * de précision) — elle marque la sélection et donne la position de départ,
 * sans figer le zoom.
 */
@Composable
fun CalendrierPeriode(
    anneeAncre: Int,
    moisAncre: Int,
    jourAncre: Int,
    granulariteActuelle: Granularite,
    anneeActuelle: Int,
    moisActuel: Int,
    moisAvecDonnees: Set<Int>,                 // annee*100 + mois
    joursAvecDonnees: Set<Int>,                // annee*10000 + mois*100 + jour
    surChoix: (Granularite, LocalDate) -> Unit,
) {
    // Theme colours read once and reused by the header, arrows and hint text below.
    val c = GezeTheme.couleurs
    // Niveau de zoom du calendrier (départ cohérent avec la sélection courante).
    var niveau by remember {
        // remember has no keys, so this starting level is computed only once; a later change of
        // granulariteActuelle does not reset the zoom, and a year selection opens on its months
        // while any other granularity opens on days.
        mutableStateOf(if (granulariteActuelle == Granularite.ANNEE) Niveau.MOIS else Niveau.JOURS)
    }
    // Position de navigation (année / mois affichés), indépendante de la sélection.
    var anneeAffichée by remember { mutableStateOf(if (anneeAncre > 0) anneeAncre else anneeActuelle) }
    // Falls back to the current month when no month is anchored (moisAncre is 0), so the JOURS
    // title and day grid always get a month in 1..12.
    var moisAffiché by remember { mutableStateOf(if (moisAncre > 0) moisAncre else moisActuel) }

    // Header row, then the grid for the current level, then a hint line.
    Column(Modifier.fillMaxWidth()
        .padding(horizontal = 18.dp).padding(bottom = 26.dp)) {

        // ── Titre + navigation ─────────────────────────────────────────────
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // At ANNEES the title is a fixed label; at the other levels it shows the displayed
            // year, or the short month name plus the year.
            val titre = when (niveau) {
                Niveau.ANNEES -> "Années"
                Niveau.MOIS   -> anneeAffichée.toString()
                Niveau.JOURS  -> MOIS_COURTS[moisAffiché - 1] + " " + anneeAffichée
            }
            Row(
                modifier = Modifier
                    .clip(RoundedCornerShape(10.dp))
                    .clickable(enabled = niveau != Niveau.ANNEES) {
                        // Moves up exactly one level: JOURS goes to MOIS and MOIS goes to ANNEES;
                        // the click is disabled at ANNEES because nothing sits above it.
                        niveau = if (niveau == Niveau.JOURS) Niveau.MOIS else Niveau.ANNEES
                    }
                    .padding(horizontal = 4.dp, vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(titre, color = c.encre, fontSize = 19.sp, fontWeight = FontWeight.Bold,
                    fontFamily = FontFamily.Serif)
                // The up marker appears only when the title is clickable.
                if (niveau != Niveau.ANNEES) {
                    Spacer(Modifier.width(5.dp))
                    Text("▴", color = c.or, fontSize = 12.sp, fontWeight = FontWeight.Bold)   // « remonter »
                }
            }
            // Weighted spacer pushes the arrows to the right edge.
            Spacer(Modifier.weight(1f))
            // Flèches selon le niveau : en MOIS on bouge d’une année, en JOURS d’un
            // mois. Masquées au niveau ANNÉES.
            if (niveau != Niveau.ANNEES) {
                Box(Modifier.size(34.dp).clip(RoundedCornerShape(10.dp))
                    .clicNomme("Précédent") {
                        // In MOIS an arrow step moves one year; in JOURS it moves one month and
                        // wraps, so going back from month 1 of year Y gives month 12 of Y-1, which
                        // keeps moisAffiché inside 1..12.
                        if (niveau == Niveau.MOIS) anneeAffichée -= 1
                        else if (moisAffiché == 1) { moisAffiché = 12; anneeAffichée -= 1 }
                        else moisAffiché -= 1
                    },
                    contentAlignment = Alignment.Center) {
                    IcRetour(Modifier.size(17.dp), c.encre)   // chevron dessiné
                }
                Box(Modifier.size(34.dp).clip(RoundedCornerShape(10.dp))
                    .clicNomme("Suivant") {
                        // Mirror of the previous arrow: month 12 of Y goes forward to month 1 of
                        // Y+1.
                        if (niveau == Niveau.MOIS) anneeAffichée += 1
                        else if (moisAffiché == 12) { moisAffiché = 1; anneeAffichée += 1 }
                        else moisAffiché += 1
                    },
                    contentAlignment = Alignment.Center) {
                    IcRetour(Modifier.size(17.dp).rotate(180f), c.encre)  // même icône retournée = ›
                }
            }
        }
        Spacer(Modifier.height(10.dp))

        when (niveau) {
            // Opening a year only changes the displayed year and zooms in, while choosing it
            // reports an ANNEE period as 1 January of that year.
            Niveau.ANNEES -> GrilleAnnees(
                anneeCentre = anneeAffichée,
                anneeSel = anneeAncre, granSel = granulariteActuelle,
                anneeActuelle = anneeActuelle,
                surAnneeOuvrir = { annee -> anneeAffichée = annee; niveau = Niveau.MOIS },
                surAnneeChoisir = { annee -> surChoix(Granularite.ANNEE, LocalDate(annee, 1, 1)) },
            )
            // moisSel is passed only when the displayed year is the anchor year, so the same month
            // number in another year is not highlighted.
            Niveau.MOIS -> GrilleMois(
                annee = anneeAffichée,
                moisSel = if (anneeAffichée == anneeAncre) moisAncre else 0, granSel = granulariteActuelle,
                anneeActuelle = anneeActuelle, moisActuel = moisActuel,
                moisAvecDonnees = moisAvecDonnees,
                surMoisOuvrir = { m -> moisAffiché = m; niveau = Niveau.JOURS },
                surMoisChoisir = { m -> surChoix(Granularite.MOIS, LocalDate(anneeAffichée, m, 1)) },
            )
            // The selected day is highlighted only when both the displayed year and month match
            // the anchor.
            Niveau.JOURS -> GrilleJours(
                annee = anneeAffichée, mois = moisAffiché,
                jourSel = if (anneeAffichée == anneeAncre && moisAffiché == moisAncre) jourAncre else 0,
                granSel = granulariteActuelle,
                joursAvecDonnees = joursAvecDonnees,
                surJour = { d -> surChoix(Granularite.JOUR, d) },
                surSemaine = { d -> surChoix(Granularite.SEMAINE, d) },
            )
        }

        Spacer(Modifier.height(12.dp))
        // The hint text follows the level, describing that level's two gestures.
        Text(when (niveau) {
            Niveau.ANNEES -> "Touche une année pour la voir · « ▸ » pour ouvrir ses mois."
            Niveau.MOIS   -> "Touche un mois pour le voir · « ▸ » pour ouvrir ses jours."
            Niveau.JOURS  -> "Touche un jour · ou « S » à gauche d'une ligne pour la semaine."
        }, color = c.attenue, fontSize = 11.sp, lineHeight = 16.sp)
    }
}

@Composable
private fun GrilleAnnees(anneeCentre: Int, anneeSel: Int, granSel: Granularite, anneeActuelle: Int,
                         surAnneeOuvrir: (Int) -> Unit, surAnneeChoisir: (Int) -> Unit) {
    // Shows the twelve years from anneeCentre-5 to anneeCentre+6; for a centre N the rows are
    // N-5..N-2, N-1..N+2 and N+3..N+6.
    val debut = anneeCentre - 5   // bloc de 12 années affichées
    repeat(3) { ligne ->
        Row(Modifier.fillMaxWidth().padding(vertical = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top) {
            repeat(4) { col ->
                val annee = debut + ligne * 4 + col
                // Years after the current year are disabled, which also hides their chevron; only
                // an ANNEE selection highlights a year.
                CelluleCal(
                    texte = annee.toString(),
                    actif = granSel == Granularite.ANNEE && annee == anneeSel,
                    pastille = false,
                    desactive = annee > anneeActuelle,
                    chevron = true,
                    modifier = Modifier.weight(1f),
                    surClic = { surAnneeChoisir(annee) },
                    surChevron = { surAnneeOuvrir(annee) },
                )
            }
        }
    }
}

@Composable
private fun GrilleMois(annee: Int, moisSel: Int, granSel: Granularite,
                       anneeActuelle: Int, moisActuel: Int,
                       moisAvecDonnees: Set<Int>,
                       surMoisOuvrir: (Int) -> Unit, surMoisChoisir: (Int) -> Unit) {
    repeat(3) { ligne ->
        Row(Modifier.fillMaxWidth().padding(vertical = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top) {
            repeat(4) { col ->
                val i = ligne * 4 + col
                val mois = i + 1
                // Month keys use annee*100+mois, so month 3 of year Y is looked up as Y*100+3.
                val avecDonnees = (annee * 100 + mois) in moisAvecDonnees
                // Un mois futur reste actif s’il a déjà des données.
                val futur = !(annee <= anneeActuelle && !(annee == anneeActuelle && mois > moisActuel))
                // A future month is disabled only when it has no data, so months with data stay
                // selectable and openable.
                CelluleCal(
                    texte = MOIS_COURTS[i],
                    actif = granSel == Granularite.MOIS && mois == moisSel,
                    pastille = avecDonnees,
                    desactive = futur && !avecDonnees,
                    chevron = true,
                    modifier = Modifier.weight(1f),
                    surClic = { surMoisChoisir(mois) },
                    surChevron = { surMoisOuvrir(mois) },
                )
            }
        }
    }
}

@Composable
private fun GrilleJours(annee: Int, mois: Int, jourSel: Int, granSel: Granularite,
                        joursAvecDonnees: Set<Int>,
                        surJour: (LocalDate) -> Unit, surSemaine: (LocalDate) -> Unit) {
    val c = GezeTheme.couleurs
    val premier = LocalDate(annee, mois, 1)
    val nbJours = premier.longueurDuMois()
    // With ISO numbering a month starting on a Wednesday gives 2, so the first row begins at day
    // -1 and shows two blank cells before day 1.
    val decalage = premier.dayOfWeek.isoDayNumber - DayOfWeek.MONDAY.isoDayNumber  // 0..6
    // En-têtes : colonne « S » de semaine + L M M J V S D
    Row(Modifier.fillMaxWidth().padding(bottom = 4.dp), verticalAlignment = Alignment.Top) {
        // Matches the 24dp week button plus the 2dp spacer in each day row, so headers line up
        // with day columns.
        Spacer(Modifier.width(26.dp))   // largeur de la colonne « S »
        JOURS_COURTS.forEach { Text(it, modifier = Modifier.weight(1f), color = c.attenue,
            fontSize = 10.sp, fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center) }
    }
    // Jours, ligne par ligne, une passerelle « S » en tête de chaque semaine.
    var iLundi = 1 - decalage
    // iLundi is the day number in each row's Monday column, possibly 0 or negative; a 31-day month
    // starting on Sunday gives offsets -5, 2, 9, 16, 23 and 30, which makes six rows.
    while (iLundi <= nbJours) {
        Row(Modifier.fillMaxWidth().padding(vertical = 2.dp), verticalAlignment = Alignment.CenterVertically) {
            // In the first row iLundi can be 0 or below, so the week is reported as the 1st of the
            // month rather than a Monday from the previous month; in later rows it is the real
            // Monday.
            val premierDuLundi = LocalDate(annee, mois, iLundi.coerceIn(1, nbJours))
            // The « S » button reports the row's week with SEMAINE granularity through surSemaine.
            Box(Modifier.size(24.dp).clip(RoundedCornerShape(8.dp))
                .background(c.or.copy(alpha = 0.14f))
                .border(1.dp, c.or.copy(alpha = 0.45f), RoundedCornerShape(8.dp))
                .clickable { surSemaine(premierDuLundi) },
                contentAlignment = Alignment.Center) {
                Text("S", color = c.or, fontSize = 10.sp, fontWeight = FontWeight.Bold)
            }
            Spacer(Modifier.width(2.dp))
            repeat(7) { dec ->
                val n = iLundi + dec
                // Positions before day 1 or after the last day get a blank, weighted cell so the
                // seven columns stay aligned.
                if (n in 1..nbJours) {
                    // Day keys use annee*10000+mois*100+jour, so day 9 of month 3 in year Y is
                    // Y*10000+309.
                    CelluleJour(n = n,
                        actif = granSel == Granularite.JOUR && n == jourSel,
                        pastille = (annee * 10000 + mois * 100 + n) in joursAvecDonnees,
                        modifier = Modifier.weight(1f),
                        surClic = { surJour(LocalDate(annee, mois, n)) })
                } else {
                    Spacer(Modifier.weight(1f))   // case vide hors du mois
                }
            }
        }
        // Moves on to the next week's Monday; the loop stops once a Monday falls after the last
        // day.
        iLundi += 7
    }
}

@Composable
private fun CelluleCal(texte: String, actif: Boolean, pastille: Boolean,
                       desactive: Boolean, chevron: Boolean,
                       modifier: Modifier = Modifier,
                       surClic: () -> Unit, surChevron: () -> Unit) {
    val c = GezeTheme.couleurs
    // Background, border, dimming and the main tap all live on the outer box; a disabled cell is
    // drawn at 32% opacity and ignores taps.
    Box(modifier.clip(RoundedCornerShape(11.dp))
        .background(when { actif -> if (c.sombre) c.or else c.encre; else -> c.fond })
        .border(1.dp, if (actif) Color.Transparent else c.ligne, RoundedCornerShape(11.dp))
        .alpha(if (desactive) 0.32f else 1f)
        .clickable(enabled = !desactive, onClick = surClic)) {
        // Active text contrasts with the active background: c.fond on c.or in the dark theme,
        // white on c.encre otherwise.
        val encre = if (actif) (if (c.sombre) c.fond else Color.White) else c.encre
        Text(texte, modifier = Modifier.align(Alignment.Center).padding(vertical = 13.dp),
            color = encre, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
        // The data dot is hidden on the active cell.
        if (pastille && !actif) {
            Box(Modifier.align(Alignment.TopStart).padding(5.dp).size(5.dp)
                .clip(CircleShape).background(c.or))
        }
        // The chevron has its own clickable that handles its taps, so a tap on it opens the level
        // below without going through surClic; disabled cells show no chevron.
        if (chevron && !desactive) {
            Box(Modifier.align(Alignment.CenterEnd).size(22.dp)
                .clip(RoundedCornerShape(7.dp))
                .clickable(onClick = surChevron),
                contentAlignment = Alignment.Center) {
                Text("▸", color = if (actif) (if (c.sombre) c.fond else Color.White).copy(alpha = 0.8f)
                    else c.or, fontSize = 11.sp, fontWeight = FontWeight.Bold)
            }
        }
    }
}

@Composable
private fun CelluleJour(n: Int, actif: Boolean, pastille: Boolean,
                        modifier: Modifier = Modifier, surClic: () -> Unit) {
    // Unlike CelluleCal, a day cell has no disabled state and no chevron; every day in the month
    // can be tapped.
    val c = GezeTheme.couleurs
    // The outer box fills the weighted column, and the fixed 36dp circle inside is centred in it.
    Box(modifier.padding(1.dp), contentAlignment = Alignment.Center) {
        Box(Modifier.size(36.dp)
            .clip(CircleShape)
            .background(when { actif -> if (c.sombre) c.or else c.encre; else -> Color.Transparent })
            .clickable(onClick = surClic), contentAlignment = Alignment.Center) {
            val encre = if (actif) (if (c.sombre) c.fond else Color.White) else c.encre
            Text("$n", color = encre, fontSize = 13.sp,
                fontWeight = if (actif) FontWeight.Bold else FontWeight.Normal)
            // The dot sits at the bottom of the circle and is hidden when the day is selected.
            if (pastille && !actif) {
                Box(Modifier.align(Alignment.BottomCenter).padding(bottom = 4.dp).size(4.dp)
                    .clip(CircleShape).background(c.or))
            }
        }
    }
}
