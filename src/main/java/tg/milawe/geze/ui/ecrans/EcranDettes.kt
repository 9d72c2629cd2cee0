/*
 * Draws the debt screen, or the shop-credit screen when `boutique` is true. It shows a header with
 * the net balance, filter chips plus a drop-down of extra filters, and a lazy list of active debts
 * followed by settled ones. The list uses full-width cards or two-per-row tiles. `EcranDettes`
 * holds the chosen filter as local state and asks `VueDettes` to split `etat` into the visible
 * `actives` and `soldees` lists. `listeDeDettes` then picks cards or tiles for each list. The
 * small formatting functions (`sousLigneDette`, `regleDette`, `partDette`) are shared by cards and
 * tiles, and `etat.masque` hides every amount in both.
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
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.abs
import tg.milawe.geze.domain.Onglet
import tg.milawe.geze.domain.SensDette
import tg.milawe.geze.ui.DettesEtat
import tg.milawe.geze.ui.FiltreDettes
import tg.milawe.geze.ui.LigneDette
import tg.milawe.geze.ui.VueDettes
import tg.milawe.geze.ui.composants.Badge
import tg.milawe.geze.ui.composants.BadgeCompte
import tg.milawe.geze.ui.composants.Bandeau
import tg.milawe.geze.ui.composants.BanniereAlerte
import tg.milawe.geze.ui.composants.BarreOnglets
import tg.milawe.geze.ui.composants.BasculeVuePastille
import tg.milawe.geze.ui.composants.GrandSelecteur
import tg.milawe.geze.ui.composants.MasqueFentes
import tg.milawe.geze.ui.composants.OptionDeroulante
import tg.milawe.geze.ui.composants.BarreProgression
import tg.milawe.geze.ui.composants.masquerAuxLecteurs
import tg.milawe.geze.ui.theme.GezeTheme
import tg.milawe.geze.ui.theme.Marque
import tg.milawe.geze.ui.libelleDate
import tg.milawe.geze.ui.formatMontant
import tg.milawe.geze.ui.fentesPour

// =====================================================================================
// Écran des dettes (des crédits en boutique) : le net en tête, les filtres, puis la
// liste des dettes en cours et des dettes soldées, en cartes ou en tuiles.
// =====================================================================================

/** La teinte des libellés du net, sur le fond du bandeau. */
private val OR_BANDEAU = Color(0xFFD8B45E)

/** Chiffres à chasse fixe, pour aligner les montants. */
private val CHIFFRES = TextStyle(fontFeatureSettings = "tnum")

/**
 * Solid badge colour for overdue debts, used by both the card badge ("EN RETARD") and the tile
 * badge ("RETARD").
 */
val ALERTE_TERRE = Color(0xFFA5482F)

/**
 * The caller owns the data, the tab bar callbacks and the grid/list choice (`enGrille` plus
 * `surVue`); only the filter lives here. When `peutVoir` is false, the header keeps just the title
 * and the whole filter-and-list area is replaced by a notice.
 */
@Composable
fun EcranDettes(
    etat: DettesEtat,
    onglets: List<Onglet>,
    boutique: Boolean = false,
    surOnglet: (Onglet) -> Unit,
    surNouvelle: () -> Unit,
    surDette: (String) -> Unit,
    peutVoir: Boolean = true,
    enGrille: Boolean = false,
    surVue: (Boolean) -> Unit = {},
) {
    val couleurs = GezeTheme.couleurs
    // The filter starts at TOUT and survives recomposition, but it is not saved, so it resets once
    // the screen leaves composition.
    var filtre by remember { mutableStateOf(FiltreDettes.TOUT) }
    // Recomputed on every recomposition from the current state and filter, so a new `etat` or
    // filter immediately refreshes the list.
    val vue = VueDettes.filtrer(etat, filtre)
    // A null value means there is no late-debt text, and the banner below is then skipped.
    val alerte = VueDettes.texteRetards(etat)

    Box(
        Modifier.fillMaxSize().background(couleurs.surface).navigationBarsPadding(),
        contentAlignment = Alignment.TopStart,
    ) {
        Column(Modifier.fillMaxSize()) {
            Bandeau(arrondi = 14.dp) {
                // Titre et bascule : les crédits et le net ne sont montrés qu'au patron.
                Row(
                    Modifier.fillMaxWidth().height(52.dp).padding(start = 20.dp, end = 16.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        if (boutique) "Crédits" else "Dettes", Modifier.weight(1f),
                        color = Marque.Ivoire, fontSize = 22.sp, fontWeight = FontWeight.Bold,
                        fontFamily = FontFamily.Serif,
                    )
                    // The view toggle appears only alongside the net, so someone without viewing
                    // rights gets neither.
                    if (peutVoir) BasculeVuePastille(enGrille, surVue, true)
                }
                if (peutVoir) NetDettes(etat, boutique)
            }

            if (!peutVoir) {
                Text(
                    "Les crédits des clients sont réservés au patron.",
                    Modifier.padding(horizontal = 20.dp, vertical = 24.dp),
                    color = couleurs.attenue, fontSize = 13.sp, lineHeight = 19.sp,
                )
            } else {

            // These three filters are always shown as chips; each label is computed from `etat`,
            // so it can carry live figures.
            val chips = listOf(FiltreDettes.TOUT, FiltreDettes.ON_ME_DOIT, FiltreDettes.JE_DOIS)
                .map { it to VueDettes.libelle(it, etat, boutique) }
            // Only filters flagged `dansLePlus` go into the drop-down, each with a subtitle.
            val options = FiltreDettes.entries.filter { it.dansLePlus }.map {
                OptionDeroulante(it, VueDettes.libelle(it, etat, boutique), VueDettes.sousTitre(it, etat))
            }
            GrandSelecteur(
                boutons = chips, choisi = filtre, surChoisir = { filtre = it },
                modifier = Modifier.padding(start = 16.dp, top = 12.dp, end = 16.dp, bottom = 2.dp),
                plus = options,
            )

            LazyColumn(
                Modifier.weight(1f).padding(horizontal = 16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                item { Spacer(Modifier.height(4.dp)) }
                // The banner is hidden once the filter is already RETARD, since its "Voir" action
                // would just select that same filter again.
                if (alerte != null && filtre != FiltreDettes.RETARD) {
                    item {
                        BanniereAlerte(
                            titre = alerte, action = "Voir", surAction = { filtre = FiltreDettes.RETARD },
                            marge = 0.dp,
                        )
                    }
                }
                if (vue.actives.isEmpty() && vue.soldees.isEmpty()) {
                    item {
                        // The message tells apart "no debts at all" (checked on the unfiltered
                        // `etat`) from "nothing matches this filter" (checked on `vue`). The
                        // empty-state hint also differs between shop and personal mode.
                        val message = if (etat.actives.isEmpty() && etat.soldees.isEmpty())
                            (if (boutique)
                                "Aucun crédit en cours.\nUn crédit naît d'une vente : laisse un reste à payer sur la feuille."
                            else
                                "Aucune dette pour l'instant.\nNote un prêt depuis + puis « C'est un prêt »."
                            )
                        else "Rien dans ce filtre."
                        Text(
                            message, Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 36.dp),
                            color = couleurs.attenue, fontSize = 14.sp, lineHeight = 20.sp,
                            textAlign = TextAlign.Center,
                        )
                    }
                }
                // En cours d'abord.
                listeDeDettes(vue.actives, etat, enGrille, surDette)
                // The "Soldées" heading and its list are emitted only when the filter leaves at
                // least one settled debt.
                if (vue.soldees.isNotEmpty()) {
                    item {
                        Text(
                            "Soldées", Modifier.padding(top = 8.dp),
                            color = GezeTheme.couleurs.attenue, fontSize = 12.sp, fontWeight = FontWeight.Bold,
                        )
                    }
                    listeDeDettes(vue.soldees, etat, enGrille, surDette)
                }
                // Marge du bas, sous la barre d'onglets.
                item { Spacer(Modifier.height(96.dp)) }
            }
            }
        }

        // Declared after the Column inside the Box, so it is drawn on top at the bottom edge. The
        // 96 dp spacer at the end of the list keeps the last item reachable above it. Its count is
        // the unfiltered number of active debts.
        BarreOnglets(onglets, if (boutique) Onglet.CREDITS else Onglet.DETTES, etat.actives.size, surOnglet, surNouvelle, Modifier.align(Alignment.BottomCenter))
    }
}

/** Le corps de la liste : des cartes, ou des tuiles par deux en vue grille. */
private fun LazyListScope.listeDeDettes(
    lignes: List<LigneDette>, etat: DettesEtat, enGrille: Boolean, surDette: (String) -> Unit,
) {
    // Active and settled lists are both added to the same LazyColumn. Item keys are built from
    // `dette.id`, so an id must not appear in both lists.
    if (enGrille) {
        // Tuiles par deux ; une paire incomplète garde sa demi-place vide.
        val paires = lignes.chunked(2)
        items(paires.size, key = { "g-${paires[it].first().dette.id}" }) { index ->
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                paires[index].forEach { dette ->
                    TuileDette(dette, etat, Modifier.weight(1f)) { surDette(dette.dette.id) }
                }
                // A lone last tile gets a weighted spacer, so it keeps half the width instead of
                // stretching across the row.
                if (paires[index].size == 1) Spacer(Modifier.weight(1f))
            }
        }
    } else items(lignes.size, key = { lignes[it].dette.id }) { index ->
        CarteDette(lignes[index], etat) { surDette(lignes[index].dette.id) }
    }
}

// =====================================================================================
// Le net en tête : le total, puis, hors masque, les deux montants « On me doit » et
// « Je dois ».
// =====================================================================================

@Composable
private fun NetDettes(etat: DettesEtat, boutique: Boolean) {
    // The headline wording follows the sign of `etat.net`, while the figure itself is always shown
    // as an absolute value.
    Column(Modifier.padding(horizontal = 20.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(
            when {
                // Example: net = -15 000 gives "AU TOTAL, VOUS DEVEZ" above 15 000, because `abs`
                // drops the sign once the wording carries it.
                etat.net > 0 -> "AU TOTAL, ON VOUS DOIT"
                etat.net < 0 -> "AU TOTAL, VOUS DEVEZ"
                else -> "TOUT EST ÉQUILIBRÉ"
            },
            color = OR_BANDEAU, fontSize = 11.5.sp, fontWeight = FontWeight.Bold, letterSpacing = 1.4.sp,
        )
        if (etat.masque) {
            // When masked, slots sized by `fentesPour` replace the amount, and the mask is hidden
            // from screen readers so it is not read aloud.
            MasqueFentes(Marque.Ivoire, 26.dp, fentesPour(abs(etat.net), etat.devise), Modifier.masquerAuxLecteurs(true))
        } else {
            Text(
                formatMontant(abs(etat.net), etat.devise),
                color = Marque.Ivoire, fontSize = 32.sp, fontWeight = FontWeight.Bold,
                fontFamily = FontFamily.Serif, lineHeight = 37.sp,
            )
        }
        // The two subtotals are omitted entirely when masked, rather than masked slot by slot.
        if (!etat.masque) {
            Row(horizontalArrangement = Arrangement.spacedBy(14.dp), verticalAlignment = Alignment.Top) {
                // In shop mode the same totals are labelled as clients and suppliers.
                MontantNet(if (boutique) "Clients" else "On me doit", etat.totalOnMeDoit, Marque.EntreeSombre, etat)
                MontantNet(if (boutique) "Fournisseurs" else "Je dois", etat.totalJeDois, Marque.SortieSombre, etat)
            }
        }
    }
}

/**
 * One label/amount pair of the header. The amount uses tabular digits so the two figures line up.
 */
@Composable
private fun MontantNet(libelle: String, montant: Long, couleur: Color, etat: DettesEtat) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(
            "$libelle ", color = Marque.Ivoire.copy(alpha = 0.72f), fontSize = 13.sp,
        )
        Text(
            formatMontant(montant, etat.devise),
            color = couleur, fontSize = 13.sp, fontWeight = FontWeight.Bold, style = CHIFFRES,
        )
    }
}

/** La sous-ligne d'une dette : le sens, le motif s'il ne répète pas le nom, et l'échéance. */
fun sousLigneDette(l: LigneDette): String {
    // The direction is binary: any value other than ON_ME_DOIT reads as "Je dois".
    val sens = if (l.dette.sens == SensDette.ON_ME_DOIT) "On me doit" else "Je dois"
    val échéance =
        if (l.soldee) "soldée"
        else l.dette.echeanceMillis?.let { "échéance ${libelleDate(it)}" } ?: "sans échéance"
    // `listOfNotNull` drops a missing motif, and `takeIf` also drops a blank motif or one equal to
    // the person's name. Example: "On me doit · Loyer · sans échéance", or "Je dois · soldée".
    return listOfNotNull(sens, l.dette.motif?.takeIf { it.isNotBlank() && it != l.personneNom }, échéance)
        .joinToString(" · ")
}

/** La règle de la dette — « Reçu 70 000 sur 100 000 ». */
fun regleDette(l: LigneDette, etat: DettesEtat): String {
    // Overpayment is clamped away here: with 120 000 repaid on 100 000 this yields "Reçu 100 000
    // sur 100 000". The cards show the excess separately as `tropPercu`.
    val quoi = if (l.dette.sens == SensDette.ON_ME_DOIT) "Reçu " else "Rendu "
    val réglé = formatMontant(minOf(l.rembourse, l.dette.montantInitial), etat.devise)
    val sur = formatMontant(l.dette.montantInitial, etat.devise)
    return "$quoi$réglé sur $sur"
}

/** Part réglée de la dette, 0 à 1, pour la réglette. */
fun partDette(l: LigneDette): Float =
    if (l.dette.montantInitial <= 0L) 0f
    else (l.rembourse.toFloat() / l.dette.montantInitial).coerceIn(0f, 1f)

/**
 * A full-width debt card: name and remaining amount on top, then the sub-line with an optional
 * account badge, a progress bar, the paid share, and any overpayment. The last two appear only
 * when amounts are not masked.
 */
@Composable
private fun CarteDette(dette: LigneDette, etat: DettesEtat, surClic: () -> Unit) {
    val couleurs = GezeTheme.couleurs
    val couleur = if (dette.dette.sens == SensDette.ON_ME_DOIT) couleurs.entree else couleurs.sortie
    Column(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(18.dp)).background(couleurs.fond)
            .clickable(onClickLabel = "Ouvrir la dette", onClick = surClic)
            .padding(horizontal = 14.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Le nom à gauche, le reste dû à droite.
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            // `fill = false` lets the name shrink and get cut to one line, so the remaining amount
            // on the right keeps its full width.
            Row(Modifier.weight(1f, fill = false).padding(end = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(VueDettes.nom(dette), Modifier.weight(1f, fill = false), color = couleurs.encre, fontSize = 16.sp, fontWeight = FontWeight.Bold, maxLines = 1)
                if (dette.enRetard) Badge("EN RETARD", ALERTE_TERRE, plein = true)
            }
            ResteDette(dette, etat, couleur, taille = 16)
        }
        // La sous-ligne et le compte de la dette.
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(
                sousLigneDette(dette), Modifier.weight(1f, fill = false),
                color = couleurs.attenue, fontSize = 12.5.sp, lineHeight = 17.sp,
            )
            dette.compteNom?.let { BadgeCompte(it, couleurs.attenue, couleurs.ligne) }
        }
        BarreProgression(partDette(dette), couleur, couleurs.ligne)
        if (!etat.masque) {
            Row(verticalAlignment = Alignment.Top) {
                Text(regleDette(dette, etat), Modifier.weight(1f), color = couleurs.encre2, fontSize = 12.sp)
                // The share is truncated, not rounded: 2 paid on 3 gives 0.666… → "66 %".
                // Overpayment is capped at "100 %" by `partDette`.
                Text("${(partDette(dette) * 100).toInt()} %", color = couleurs.encre2, fontSize = 12.sp, fontWeight = FontWeight.Bold)
            }
        }
        // Le trop-perçu, s'il y en a.
        if (dette.tropPercu > 0 && !etat.masque) {
            // Same wording as `regleDette`, so an overpayment reads as received or returned
            // according to the debt's direction.
            val quoi = if (dette.dette.sens == SensDette.ON_ME_DOIT) "Reçu " else "Rendu "
            Text(
                "$quoi${formatMontant(dette.tropPercu, etat.devise)} de trop",
                color = couleurs.sortie, fontSize = 12.sp, fontWeight = FontWeight.SemiBold,
            )
        }
    }
}

/** Le reste dû d'une dette, ou « Soldée », à la taille voulue. */
@Composable
private fun ResteDette(dette: LigneDette, etat: DettesEtat, couleurSens: Color, taille: Int) {
    // Checks run in order: a settled debt shows "Soldée" even when amounts are masked, because a
    // settled state reveals no amount.
    val couleurs = GezeTheme.couleurs
    when {
        dette.soldee -> Text("Soldée", color = couleurs.or, fontSize = taille.sp, fontWeight = FontWeight.Bold)
        // The mask is drawn 2 dp smaller than the text size it replaces (14 dp on cards, 18 dp on
        // tiles).
        etat.masque -> MasqueFentes(couleurSens, (taille - 2).dp, fentesPour(dette.restant, etat.devise), Modifier.masquerAuxLecteurs(true))
        else -> Text(
            formatMontant(dette.restant, etat.devise),
            color = couleurSens, fontSize = taille.sp, fontWeight = FontWeight.Bold, style = CHIFFRES,
        )
    }
}

/** Une dette en tuile — pour les listes passées en vue grille. */
@Composable
private fun TuileDette(dette: LigneDette, etat: DettesEtat, modifier: Modifier, surClic: () -> Unit) {
    // A compact version of the card for the grid. It drops the repaid-of-total line, the
    // percentage, the account badge and the overpayment, and caps the sub-line at two lines.
    val couleurs = GezeTheme.couleurs
    val couleur = if (dette.dette.sens == SensDette.ON_ME_DOIT) couleurs.entree else couleurs.sortie
    Column(
        modifier.clip(RoundedCornerShape(18.dp)).background(couleurs.fond)
            .clickable(onClickLabel = "Ouvrir la dette", onClick = surClic)
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(VueDettes.nom(dette), Modifier.weight(1f, fill = false), color = couleurs.encre, fontSize = 15.sp, fontWeight = FontWeight.Bold, maxLines = 1)
            if (dette.enRetard) Badge("RETARD", ALERTE_TERRE, plein = true)
        }
        ResteDette(dette, etat, couleur, taille = 20)
        // A thinner bar than the card's default, to suit the smaller tile.
        BarreProgression(partDette(dette), couleur, couleurs.ligne, hauteur = 6.dp)
        Text(
            sousLigneDette(dette), color = couleurs.attenue, fontSize = 12.sp, lineHeight = 16.sp, maxLines = 2,
        )
    }
}
