/*
 * Shows a bottom sheet where the user counts how many units of each returnable line of a sale the
 * customer brings back, previews who gets what money, and confirms the return. FeuilleRendre keeps
 * its own per-sale state: counts, the restock flag, an error and a success message. On each
 * recomposition it derives the returnable lines and a preview from Retours, and the confirm button
 * passes the counts and flag to surRendre. A null reply swaps the form for a confirmation view; a
 * string reply is shown as the error. LigneARendre and Pas draw the counters, CaseDuStock the
 * restock toggle, and initiales the monogram letters.
 */
package tg.milawe.geze.ui.ecrans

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
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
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
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import tg.milawe.geze.domain.CleRendable
import tg.milawe.geze.domain.Devise
import tg.milawe.geze.domain.Rendable
import tg.milawe.geze.domain.Retours
import tg.milawe.geze.domain.aujourdHui
import tg.milawe.geze.ui.RetourAPreparer
import tg.milawe.geze.ui.formatMontant
import tg.milawe.geze.ui.heureDe
import tg.milawe.geze.ui.libelleJour
import tg.milawe.geze.ui.versDateLocale
import tg.milawe.geze.ui.composants.BoutonClair
import tg.milawe.geze.ui.composants.BoutonPrincipal
import tg.milawe.geze.ui.composants.IcCoche
import tg.milawe.geze.ui.composants.IcMoins
import tg.milawe.geze.ui.composants.IcPlus
import tg.milawe.geze.ui.composants.hauteurEcranDp
import tg.milawe.geze.ui.theme.GezeTheme

/**
 * L'écran « Rendre des articles » : le retour de marchandise, dans une feuille
 * basse. Chaque ligne se décompte : un petit bouton « − », le chiffre au centre,
 * un « + » ; les lignes au décompte non nul prennent un fond coloré.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FeuilleRendre(
    retour: RetourAPreparer,
    devise: Devise,
    quiRend: String,
    surRendre: (quantites: Map<CleRendable, Int>, avecStock: Boolean) -> String?,
    surRevoir: () -> Unit,
    surFermer: () -> Unit,
) {
    val c = GezeTheme.couleurs
    // Binds the currency once, so child rows only pass amounts and every price on the sheet uses
    // the same formatting.
    val euros: (Long) -> String = { montant -> formatMontant(montant, devise) }

    // Chaque feuille a son état : on indexe par vente pour repartir de zéro.
    var quantites by remember(retour.venteId) { mutableStateOf<Map<CleRendable, Int>>(emptyMap()) }
    // Restocking starts ticked, so returned goods go back to stock unless the user unticks it;
    // like the other states, it resets when venteId changes.
    var avecStock by remember(retour.venteId) { mutableStateOf(true) }
    var erreur by remember(retour.venteId) { mutableStateOf<String?>(null) }
    // Once non-null, this message replaces the whole form with the success view for the rest of
    // this sheet's life for the same sale.
    var annonce by remember(retour.venteId) { mutableStateOf<String?>(null) } // le retour vient de se faire

    // Recomputed from retour.lignes on every recomposition rather than remembered, so it follows
    // any change in the lines passed in.
    val rendables = Retours.rendables(retour.lignes)
    // Any result other than Retours.Result.Ok leaves apercu null, which both hides the money block
    // and disables the confirm button.
    val apercu = (Retours.apercu(
        retour.remise, retour.lignes, retour.creditRestant, retour.moyen, quantites,
    ) as? Retours.Result.Ok)?.apercu

    // Skipping the partial state makes the sheet open fully expanded straight away.
    val etat = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    ModalBottomSheet(onDismissRequest = surFermer, sheetState = etat, containerColor = c.surface) {
        // Caps the content at 92% of the screen height and scrolls inside it: on an 800 dp screen
        // the limit is 736 dp.
        Column(
            Modifier
                .heightIn(max = (hauteurEcranDp() * 0.92f).dp)
                .padding(horizontal = 20.dp)
                .padding(bottom = 20.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Copied into a local val because a delegated var cannot be smart-cast to non-null.
            val ok = annonce
            if (ok != null) {
                // Le retour vient de se faire : on montre ce qui a eu lieu.
                Column(
                    Modifier
                        .fillMaxWidth()
                        .padding(top = 10.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    Box(
                        Modifier.size(76.dp).background(c.entree.copy(alpha = 0.14f), CircleShape),
                        contentAlignment = Alignment.Center,
                    ) { IcCoche(Modifier.size(38.dp), c.entree) }
                    Text(ok, color = c.encre, fontSize = 19.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
                    Text(
                        "Le ticket ${retour.numeroTexte} garde son numéro ; il dit ce qui a été rendu.",
                        color = c.attenue, fontSize = 14.sp, textAlign = TextAlign.Center,
                    )
                    Spacer(Modifier.height(4.dp))
                    BoutonClair("Revoir le ticket", surClic = surRevoir)
                }
                // Leaves the Column lambda early, so the header, counters and button below are not
                // drawn on the success view.
                return@Column
            }

            // — En-tête —
            Column {
                Text("Rendre des articles", color = c.encre, fontSize = 21.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Serif)
                val quand = libelleJour(retour.creeLe.versDateLocale(), aujourdHui())
                // Lowercases only the first character, so a capitalised day label reads naturally
                // mid-sentence after the ticket number.
                val quandPropre = quand.replaceFirstChar { it.lowercase() }
                Text("Ticket ${retour.numeroTexte} · $quandPropre à ${heureDe(retour.creeLe)} · il garde son numéro", color = c.attenue, fontSize = 13.sp)
            }

            // — Les lignes : un décompte, pas une case à cocher —
            Titre("Que rend le client ?")
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                for (r in rendables) {
                    // A line with no entry in the map counts as zero.
                    val q = quantites[r.cle] ?: 0
                    // Minus floors the count at 0 and plus caps it at r.restant, so with restant 2
                    // and q 2 a plus click keeps 2. Each builds a new map so the state object
                    // changes and the sheet recomposes, and each clears any previous error.
                    LigneARendre(
                        r, q, euros,
                        surMoins = { quantites = quantites + (r.cle to maxOf(0, q - 1)); erreur = null },
                        surPlus = { quantites = quantites + (r.cle to minOf(r.restant, q + 1)); erreur = null },
                    )
                }
            }

            // — Ce qui revient à qui —
            val a = apercu
            // The money explanation appears only when the preview is valid.
            if (a != null) {
                Titre("L’argent")
                // Retours.argent turns the preview, the person giving back and the client into a
                // heading and a detail line.
                val (titre, detail) = Retours.argent(a, quiRend, retour.client, euros)
                Row(
                    Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(14.dp))
                        .background(c.choisi)
                        .border(1.5.dp, c.or, RoundedCornerShape(14.dp))
                        .padding(12.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Box(
                        Modifier.size(36.dp).background(c.surface, CircleShape),
                        contentAlignment = Alignment.Center,
                    ) { IcCoche(Modifier.size(18.dp), c.encre) }
                    Column(Modifier.weight(1f)) {
                        Text(titre, color = c.encre, fontSize = 14.5.sp, fontWeight = FontWeight.Bold)
                        Text(detail, color = c.encre.copy(alpha = 0.8f), fontSize = 12.5.sp, lineHeight = 17.sp)
                    }
                }
            }

            // — Remise en stock : seulement s’il y a du stock à remettre —
            if (Retours.aDuStock(rendables)) {
                // The toggle is offered only when some returnable line has stock. Without it,
                // avecStock keeps its current value and is still passed to surRendre.
                CaseDuStock(coche = avecStock, surClic = { avecStock = !avecStock })
            }

            // Shows the last refusal from surRendre until the next count change. The confirm
            // button then collects name and count for lines with a positive count. When surRendre
            // returns null, it builds the announcement, checking stock only over those selected
            // lines.
            erreur?.let { Text(it, color = c.sortie, fontSize = 13.sp) }

            // — le bouton de décision —
            BoutonPrincipal(
                texte = Retours.bouton(apercu, euros),
                actif = apercu != null,
                surClic = {
                    val ap = apercu ?: return@BoutonPrincipal
                    val lignes = rendables
                        .filter { (quantites[it.cle] ?: 0) > 0 }
                        .map { it.designation to (quantites[it.cle] ?: 0) }
                    val echec = surRendre(quantites, avecStock)
                    if (echec != null) erreur = echec
                    else annonce = Retours.annonce(ap, lignes, avecStock, retour.client, euros, Retours.aDuStock(
                        rendables.filter { (quantites[it.cle] ?: 0) > 0 },
                    ))
                },
            )
        }
    }
}

/**
 * Small uppercase, letter-spaced section label shared by the headings of the sheet.
 */
@Composable
private fun Titre(texte: String) {
    val c = GezeTheme.couleurs
    Text(texte.uppercase(), color = c.attenue, fontSize = 11.5.sp, fontWeight = FontWeight.Bold, letterSpacing = 0.8.sp)
}

/**
 * One counted row: monogram, name, purchase summary and price, then the minus, count and plus
 * controls. The row takes the highlight colour as soon as its count is above zero.
 */
@Composable
private fun LigneARendre(
    r: Rendable,
    q: Int,
    euros: (Long) -> String,
    surMoins: () -> Unit,
    surPlus: () -> Unit,
) {
    val c = GezeTheme.couleurs
    Row(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(if (q > 0) c.choisi else Color.Transparent)
            .padding(6.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // le monogramme de l'article
        Box(
            Modifier.size(38.dp).clip(RoundedCornerShape(10.dp)).background(Color(0xFFF1E3C2)),
            contentAlignment = Alignment.Center,
        ) { Text(initiales(r.designation), color = Color(0xFF6B4E12), fontSize = 13.sp, fontWeight = FontWeight.ExtraBold) }

        Column(Modifier.weight(1f)) {
            Text(r.designation, color = c.encre, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            // Singular or plural purchase label: 1 gives " acheté", 3 gives " achetés".
            val achetes = if (r.achete > 1) " achetés" else " acheté"
            // The already-returned part appears only when something was returned before. With
            // achete 3 and rendu 2 the subtitle reads "3 achetés · 2 déjà rendus · price".
            val dejaRendu = if (r.rendu > 0) " · ${r.rendu} déjà rendu${if (r.rendu > 1) "s" else ""}" else ""
            Text(
                "${r.achete}$achetes$dejaRendu · ${euros(r.prixUnitaire)}",
                color = c.attenue, fontSize = 12.5.sp,
            )
        }

        // bouton − / chiffre / bouton + : on ne coche pas, on compte
        Pas("Un ${r.designation} de moins", actif = q > 0, surClic = surMoins) { IcMoins(Modifier.size(16.dp), c.encre) }
        Text(
            "$q", Modifier.width(24.dp), color = c.encre, fontSize = 16.sp,
            fontWeight = FontWeight.ExtraBold, textAlign = TextAlign.Center,
        )
        // Plus stays active while q is below r.restant, and minus while q is above zero, matching
        // the clamps applied in FeuilleRendre.
        Pas("Un ${r.designation} de plus", actif = q < r.restant, surClic = surPlus) { IcPlus(Modifier.size(16.dp), c.encre) }
    }
}

/**
 * A 40 dp step button. When inactive it is dimmed to 35% opacity and its click is disabled. The
 * semantics description gives screen readers a label, since the content is only an icon.
 */
@Composable
private fun Pas(
    description: String,
    actif: Boolean,
    surClic: () -> Unit,
    icone: @Composable () -> Unit,
) {
    val c = GezeTheme.couleurs
    Box(
        Modifier
            .size(40.dp)
            .alpha(if (actif) 1f else 0.35f)
            .clip(RoundedCornerShape(12.dp))
            .border(1.5.dp, c.ligne, RoundedCornerShape(12.dp))
            .clickable(enabled = actif, role = Role.Button, onClick = surClic)
            .semantics { contentDescription = description },
        contentAlignment = Alignment.Center,
    ) { icone() }
}

/**
 * Custom checkbox row where the whole row is clickable with the checkbox role. Ticked, the box
 * fills with c.or and shows a check mark; unticked, it keeps only the c.ligne border.
 */
@Composable
private fun CaseDuStock(coche: Boolean, surClic: () -> Unit) {
    val c = GezeTheme.couleurs
    Row(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .clickable(role = Role.Checkbox, onClick = surClic)
            .padding(vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            Modifier
                .size(24.dp)
                .clip(RoundedCornerShape(7.dp))
                .background(if (coche) c.or else Color.Transparent)
                .border(1.5.dp, if (coche) c.or else c.ligne, RoundedCornerShape(7.dp)),
            contentAlignment = Alignment.Center,
        ) {
            // The check mark uses the background colour in the dark theme and white otherwise, to
            // stand out on the filled box.
            if (coche) IcCoche(Modifier.size(14.dp), if (c.sombre) c.fond else Color.White)
        }
        Column(Modifier.weight(1f)) {
            Text("Remettre en stock", color = c.encre, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            Text("Décochez si l’article est abîmé : il ne revient pas dans le stock.", color = c.attenue, fontSize = 12.5.sp)
        }
    }
}

/** Deux lettres pour un monogramme — « Tissu coton · 5 m » → « TC ». */
private fun initiales(nom: String): String {
    // Unit tokens are dropped so quantities in a name never supply initials.
    val unites = setOf("kg", "g", "mg", "l", "cl", "ml", "m", "cm")
    // Only the text before the first '·' is used, split on spaces and stripped of non-letters.
    // Words shorter than two letters and unit words are then removed. For "Sel 1 kg" this leaves
    // ["Sel"].
    val mots = nom.substringBefore('·').split(' ').map { it.filter { ch -> ch.isLetter() } }
        .filter { it.length > 1 && it.lowercase() !in unites }
    return when {
        // Fallback when no word qualifies: the first two characters of the trimmed name, or "?"
        // when the name is blank.
        mots.isEmpty() -> nom.trim().take(2).uppercase().ifEmpty { "?" }
        // A single word gives its first two letters, so "Sel 1 kg" becomes "SE"; two or more words
        // give the first letter of each of the first two.
        mots.size == 1 -> mots[0].take(2).uppercase()
        else -> mots[0].take(1).plus(mots[1].take(1)).uppercase()
    }
}
