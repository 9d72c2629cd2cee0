/*
 * Shows one money operation in a modal bottom sheet that opens fully. A header is tinted by
 * direction and shows the sign, amount, label and date. Below it come info rows and, when present,
 * cards for a linked sale, a passage count, restocked products or a debt. At the bottom are the
 * edit and delete actions. The composable only reads FicheOpEtat and reports user choices through
 * its callbacks. The one local state, confirmer, swaps the action buttons for an inline delete
 * confirmation. Dentelure, LigneInfo and BoutonAction are private drawing helpers used only by
 * FicheOperation.
 */
package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.Canvas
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import tg.milawe.geze.domain.RoleDette
import tg.milawe.geze.domain.SensDette
import tg.milawe.geze.domain.TypeOperation
import tg.milawe.geze.ui.FicheOpEtat
import tg.milawe.geze.ui.composants.EncartPassage
import tg.milawe.geze.ui.composants.EncartVente
import tg.milawe.geze.ui.composants.IcCategorie
import tg.milawe.geze.ui.composants.IcCorbeille
import tg.milawe.geze.ui.composants.IcCrayon
import tg.milawe.geze.ui.composants.IcEchange
import tg.milawe.geze.ui.composants.IcPersonne
import tg.milawe.geze.ui.composants.questionSuppression
import tg.milawe.geze.ui.formatMontant
import tg.milawe.geze.ui.libelleDateHeure
import tg.milawe.geze.ui.theme.GezeTheme

/**
 * Fiche d'opération — feuille en bas d'écran.
 * Montant géant sur pastille dégradée teintée, info contextuelle, encart dette,
 * puis boutons Modifier / Supprimer avec confirmation inline personnalisée.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun FicheOperation(
    fiche: FicheOpEtat,
    surModifier: () -> Unit,
    surSupprimer: () -> Unit,
    surVoirDette: (String) -> Unit,
    surVoirVente: (String) -> Unit,
    peutSortir: Boolean = true,
    peutSupprimer: Boolean = true,
    surFermer: () -> Unit,
) {
    val c = GezeTheme.couleurs
    val op = fiche.op
    // Any type other than ENTREE counts as outgoing, so it gets the minus sign, the outgoing
    // gradient and the "Sortie" labels.
    val entree = op.type == TypeOperation.ENTREE
    // Set to true only by the delete button and back to false by the cancel box. Because it lives
    // in remember, it resets when the sheet leaves composition.
    var confirmer by remember { mutableStateOf(false) }
    // Operations linked to a transfer or a debt are recognised only by a non-null id. Both flags
    // lock editing and change the delete labels.
    val estTransfert = op.transfertId != null
    val estDette = op.detteId != null

    // skipPartiallyExpanded makes the sheet open at full height rather than stopping halfway.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // Swiping the sheet down or tapping outside calls surFermer. Removing the sheet from
    // composition is up to the caller.
    ModalBottomSheet(
        onDismissRequest = surFermer,
        sheetState = sheetState,
        containerColor = c.surface,
        dragHandle = null,
    ) {
        Column(Modifier.fillMaxWidth()) {

            // ---- En-tête : pastille dégradée ----
            Box(
                Modifier
                    .fillMaxWidth()
                    .background(Brush.horizontalGradient(if (entree) EntreeDegrade else SortieDegrade))
            ) {
                Column(Modifier.padding(start = 22.dp, top = 20.dp, end = 22.dp, bottom = 22.dp)) {
                    // Only the CREATION role with a non-ENTREE type reads as a loan granted. Any
                    // other CREATION reads as a loan received.
                    val estCreationDette = op.roleDette == RoleDette.CREATION
                    // Branch order matters: CREATION is tested before REMBOURSEMENT, and plain
                    // direction comes last. Example: roleDette REMBOURSEMENT with type ENTREE
                    // shows "ENTRÉE · REMBOURSEMENT REÇU" after uppercase(). With no debt role, it
                    // shows just "ENTRÉE" or "SORTIE".
                    val geste = when {
                        // opération-miroir d'une DETTE que VOUS accordez (prêt) = SORTIE d'argent
                        estCreationDette && !entree -> "Sortie · prêt accordé"
                        // opération-miroir d'une DETTE que VOUS contractez (emprunt) = ENTRÉE d'argent
                        estCreationDette -> "Entrée · emprunt reçu"

                        op.roleDette == RoleDette.REMBOURSEMENT ->
                            if (entree) "Entrée · remboursement reçu" else "Sortie · remboursement versé"
                        entree -> "Entrée"; else -> "Sortie"
                    }
                    Text(
                        geste.uppercase(), color = Color.White.copy(alpha = 0.85f),
                        fontSize = 9.sp, fontWeight = FontWeight.SemiBold, letterSpacing = 1.4.sp,
                    )
                    Spacer(Modifier.height(5.dp))
                    // The minus is the typographic minus sign, not a hyphen, so it lines up with
                    // the "+" width in the large amount.
                    val signe = if (entree) "+" else "−"
                    // chiffresTab switches to tabular figures, so every digit of the amount takes
                    // the same width.
                    Text(
                        signe + formatMontant(op.montant, fiche.devise),
                        color = Color.White, fontSize = 32.sp,
                        fontWeight = FontWeight.ExtraBold, style = chiffresTab,
                    )
                    Spacer(Modifier.height(3.dp))
                    // A missing designation falls back to the direction word, then the date and
                    // time are appended after a middle dot.
                    Text(
                        (op.designation ?: if (entree) "Entrée" else "Sortie") +
                            " · " + libelleDateHeure(op.dateMillis),
                        color = Color.White.copy(alpha = 0.9f), fontSize = 12.5.sp,
                    )
                }
                // bas de la pastille : dentelure qui se fond dans la feuille
                Dentelure(
                    couleurFond = c.surface,
                    modifier = Modifier.align(Alignment.BottomCenter).fillMaxWidth().height(9.dp),
                )
            }

            // ---- Corps d'infos ----
            Column(Modifier.padding(horizontal = 22.dp).padding(top = 12.dp, bottom = 24.dp)) {
                // The designation row is always shown, with "—" when it is null. Category, person
                // and account rows appear only when their name is non-null.
                LigneInfo("Désignation", op.designation ?: "—")
                fiche.categorieNom?.let {
                    // When the category has no icon key, "tag" is passed instead.
                    LigneInfo("Catégorie", it, icone = { IcCategorie(fiche.categorieIcone ?: "tag", Modifier.size(15.dp), c.attenue) })
                }
                fiche.personneNom?.let {
                    LigneInfo("Personne", it, icone = { IcPersonne(Modifier.size(15.dp), c.attenue) })
                }
                fiche.compteNom?.let { LigneInfo("Compte", it) }

                // Encart : cette entrée vient d'une vente du marché.
                fiche.vente?.let { vt ->
                    Spacer(Modifier.height(14.dp))
                    // The card gets a lambda that forwards this sale's venteId to surVoirVente, so
                    // tapping opens that sale.
                    EncartVente(vt, fiche.devise, { surVoirVente(vt.venteId) })
                }

                // Encart : cette entrée vient d'un décompte de passage.
                fiche.passage?.let { ps ->
                    Spacer(Modifier.height(14.dp))
                    // No callback is passed here, so this card offers no navigation from the
                    // sheet.
                    EncartPassage(ps, fiche.devise)
                }

                // Encart : la liste des produits réapprovisionnés par cette sortie.
                if (fiche.lignesReappro.isNotEmpty()) {
                    // The restock card appears only when there is at least one line. It uses the
                    // entry colour at 8% alpha.
                    Spacer(Modifier.height(14.dp))
                    Column(
                        Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(13.dp))
                            .background(c.entree.copy(alpha = 0.08f))
                            .padding(horizontal = 13.dp, vertical = 12.dp),
                    ) {
                        Text(
                            "CE QUI EST ENTRÉ", color = c.attenue, fontSize = 10.sp,
                            fontWeight = FontWeight.Bold, letterSpacing = 1.5.sp,
                        )
                        Spacer(Modifier.height(6.dp))
                        // Each product shows its name cut to one line with an ellipsis and its
                        // quantity prefixed with "+".
                        fiche.lignesReappro.forEach { ln ->
                            Row(
                                Modifier.fillMaxWidth().padding(vertical = 4.dp),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                Text(
                                    ln.nom, color = c.encre, fontSize = 13.sp,
                                    modifier = Modifier.weight(1f),
                                    maxLines = 1, overflow = TextOverflow.Ellipsis,
                                )
                                Text(
                                    "+${ln.quantite}", color = c.entree, fontSize = 13.sp,
                                    fontWeight = FontWeight.Bold,
                                )
                            }
                        }
                    }
                }

                // Encart de dette
                val ld = fiche.dette
                // Both conditions are needed: the operation must carry a detteId and the state
                // must hold loaded debt details. If either is missing, no card is drawn.
                if (estDette && ld != null) {
                    // ON_ME_DOIT means money is owed to the user, so the card takes the entry
                    // colour; every other direction takes the outgoing colour.
                    val eleve = ld.dette.sens == SensDette.ON_ME_DOIT
                    val dc = if (eleve) c.entree else c.sortie
                    Spacer(Modifier.height(14.dp))
                    // The whole row is clickable and passes the debt id to surVoirDette.
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(13.dp))
                            .background(dc.copy(alpha = 0.10f))
                            .clickable { surVoirDette(ld.dette.id) }
                            .padding(horizontal = 13.dp, vertical = 12.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Box(
                            Modifier.size(32.dp).clip(CircleShape).background(dc.copy(alpha = 0.16f)),
                            contentAlignment = Alignment.Center,
                        ) { IcEchange(Modifier.size(17.dp), dc) }
                        Spacer(Modifier.width(11.dp))
                        Column(Modifier.weight(1f)) {
                            // soldee is checked first, so a settled debt says "Dette soldée"
                            // whatever its direction. Otherwise the remaining amount is shown from
                            // the user's side.
                            val txt = when {
                                ld.soldee -> "Dette soldée"
                                eleve -> "On vous doit encore ${formatMontant(ld.restant, fiche.devise)}"
                                else -> "Vous devez encore ${formatMontant(ld.restant, fiche.devise)}"
                            }
                            Text(txt, color = c.encre, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                            // The subtitle falls back from the person's name to the debt's motif,
                            // then to the word "Dette".
                            Text(
                                ld.personneNom ?: ld.dette.motif ?: "Dette",
                                color = c.attenue, fontSize = 11.sp,
                            )
                        }
                        Text("Voir ›", color = c.or, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                    }
                }

                Spacer(Modifier.height(18.dp))

                // ---- Actions : Modifier / Supprimer, puis confirmation inline ----
                val opVente = fiche.vente != null
                // Operations tied to a debt, a transfer or a sale cannot be edited here. Outgoing
                // ones also need peutSortir. Example: a SORTIE with peutSortir false gets no
                // Modifier button, while an ENTREE is unaffected.
                val peutEditer = !estDette && !estTransfert && !opVente
                        && (peutSortir || entree)
                // When neither action is allowed and no confirmation is pending, nothing is drawn
                // in this area.
                if (!confirmer && (peutEditer || peutSupprimer)) {
                    Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                        if (peutEditer) {
                            // weight(1f) comes from the Row scope, so a lone button fills the full
                            // width and two buttons split it evenly.
                            BoutonAction("Modifier", c.encre, c.ligne, Modifier.weight(1f), surModifier) {
                                IcCrayon(Modifier.size(17.dp), c.encre)
                            }
                        }
                        if (peutSupprimer) {
                            // This button never deletes directly; it only sets confirmer. For a
                            // transfer it is worded as cancelling the transfer.
                            BoutonAction(
                                if (estTransfert) "Annuler le transfert" else "Supprimer",
                                c.sortie, c.sortie.copy(alpha = 0.5f), Modifier.weight(1f),
                                surClic = { confirmer = true }) { IcCorbeille(Modifier.size(17.dp), c.sortie) }
                        }
                    }
                } else if (confirmer) {
                    // The question text comes from questionSuppression for this operation and is
                    // shown centred above the two choices.
                    val effetSupp = questionSuppression(op)
                    Text(
                        effetSupp, color = c.encre, fontSize = 13.sp,
                        textAlign = TextAlign.Center, lineHeight = 18.sp,
                        modifier = Modifier.fillMaxWidth().padding(bottom = 10.dp),
                    )
                    Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                        // The cancel choice only clears confirmer, which brings the action row
                        // back without calling any callback.
                        Box(
                            Modifier
                                .weight(1f)
                                .clip(RoundedCornerShape(13.dp))
                                .border(1.dp, c.ligne, RoundedCornerShape(13.dp))
                                .clickable { confirmer = false }
                                .padding(vertical = 14.dp),
                            contentAlignment = Alignment.Center,
                        ) {
                            Text(
                                if (estTransfert) "Non, garder" else "Annuler",
                                color = c.encre, fontSize = 14.sp, fontWeight = FontWeight.SemiBold,
                            )
                        }
                        // The confirm choice calls surSupprimer but leaves confirmer set. Closing
                        // the sheet or refreshing it afterwards is up to the caller.
                        Box(
                            Modifier
                                .weight(1f)
                                .clip(RoundedCornerShape(13.dp))
                                .background(c.sortie)
                                .clickable { surSupprimer() }
                                .padding(vertical = 14.dp),
                            contentAlignment = Alignment.Center,
                        ) {
                            Text(
                                if (estTransfert) "Annuler" else "Supprimer",
                                color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold,
                            )
                        }
                    }
                }
            }
        }
    }
}

/** Bande dentelée en bas de la pastille, qui épouse la forme de la feuille. */
@Composable
private fun Dentelure(couleurFond: Color, modifier: Modifier = Modifier) {
    // Circles in the sheet colour are centred on the bottom edge. Only the part above that edge
    // falls inside the band, which forms a scalloped border.
    Canvas(modifier) {
        // The radius is 0.75 of the band height, and the spacing is 2.2 radii, which leaves a gap
        // of 0.2 radius between circles. Example: a 9 px band gives r = 6.75 and a step of 14.85.
        val r = size.height * 0.75f
        val pas = 2.2f * r
        var x = 0f
        // The loop goes one step past the width, so the last circle still covers the right edge
        // whatever the width.
        while (x < size.width + pas) {
            drawCircle(color = couleurFond, radius = r, center = Offset(x, size.height))
            x += pas
        }
    }
}

/**
 * Draws a label on the left that takes the remaining width and a value aligned right. An optional
 * icon goes first, and a 1 dp rule follows every row, the last one included.
 */
@Composable
private fun LigneInfo(cle: String, valeur: String, icone: (@Composable () -> Unit)? = null) {
    val c = GezeTheme.couleurs
    Row(
        Modifier.fillMaxWidth().padding(vertical = 9.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The 8 dp gap is added only when an icon is given, so rows without one stay flush left.
        icone?.let { it(); Spacer(Modifier.width(8.dp)) }
        Text(cle, color = c.attenue, fontSize = 12.5.sp, modifier = Modifier.weight(1f))
        Text(
            valeur, color = c.encre, fontSize = 13.sp, fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.End,
        )
    }
    Box(Modifier.fillMaxWidth().height(1.dp).background(c.ligne))
}

/**
 * The caller's modifier is applied first, so a weight it carries takes effect before clipping. The
 * clip runs before clickable, which keeps the ripple inside the rounded shape. Padding runs after
 * clickable, so the padded area is tappable too.
 */
@Composable
private fun BoutonAction(
    libelle: String,
    couleurTexte: Color,
    couleurBord: Color,
    modifier: Modifier = Modifier,
    surClic: () -> Unit,
    icone: @Composable () -> Unit,
) {
    Row(
        modifier
            .clip(RoundedCornerShape(13.dp))
            .border(1.dp, couleurBord, RoundedCornerShape(13.dp))
            .clickable(onClick = surClic)
            .padding(vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Center,
    ) {
        // The icon is followed by a 7 dp gap and the label, all centred as one group.
        icone()
        Spacer(Modifier.width(7.dp))
        Text(libelle, color = couleurTexte, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
    }
}

/**
 * These are the two-stop horizontal gradients for the header, picked by entree.
 */
private val EntreeDegrade = listOf(Color(0xFF1F7A50), Color(0xFF15603C))
private val SortieDegrade = listOf(Color(0xFFB0523B), Color(0xFF8F3F2C))
/**
 * "tnum" is the OpenType feature for tabular numerals.
 */
private val chiffresTab = TextStyle(fontFeatureSettings = "tnum")
