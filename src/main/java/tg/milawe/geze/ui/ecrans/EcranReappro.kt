/*
 * Builds the restock screen: the user picks articles from the catalogue or by barcode scan, sets
 * quantities and unit prices paid, and saves the order. EcranReappro keeps the order in Compose
 * state as a map from article id to LigneReappro. Every change goes through ajouterDe or a direct
 * price replacement, and each recomposition derives the line list, the discount and the total from
 * that map. While the order is empty, the list shows the filtered catalogue through
 * LigneCatalogueReappro; once it has a line, it shows LigneDuReappro rows, built from ChampMontant
 * fields and Pastille buttons. Scanning is delegated through surScanner, which receives the
 * handler to run with each code, and saving hands the lines and the applied discount to
 * surValider.
 */
package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tg.milawe.geze.domain.Devise
import tg.milawe.geze.domain.FicheArticle
import tg.milawe.geze.domain.LigneReappro
import tg.milawe.geze.domain.Normalisation
import tg.milawe.geze.domain.Reappro
import tg.milawe.geze.ui.formatMontant
import tg.milawe.geze.ui.composants.Bandeau
import tg.milawe.geze.ui.composants.FlecheRetour
import tg.milawe.geze.ui.composants.IcCodeBarres
import tg.milawe.geze.ui.composants.IcCodeBarresRafale
import tg.milawe.geze.ui.composants.IcEffacer
import tg.milawe.geze.ui.composants.IcLoupe
import tg.milawe.geze.ui.composants.clicNomme
import tg.milawe.geze.ui.theme.GezeTheme
import tg.milawe.geze.ui.composants.VignetteInitiales
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp

/**
 * All screen state lives in remember blocks here, so it survives recomposition but is lost when
 * the screen leaves the composition. The articles, devise and nomCompte arguments are read again
 * on every recomposition.
 */
@Composable
fun EcranReappro(
    articles: List<FicheArticle>,
    devise: Devise,
    nomCompte: String,
    surScanner: ((codeBarres: String) -> Unit) -> Unit,
    surValider: (lignes: List<LigneReappro>, remise: Long) -> Unit,
    surRetour: () -> Unit,
) {
    val couleurs = GezeTheme.couleurs
    var recherche by remember { mutableStateOf("") }
    // Keyed by articleId, so an article has at most one line. Kotlin's map plus and minus return
    // new maps, which is what makes each assignment trigger recomposition. They also keep
    // insertion order, so lignes lists articles in the order they were first added.
    var lignesSaisies by remember { mutableStateOf(mapOf<String, LigneReappro>()) }
    var codeSaisi by remember { mutableStateOf("") }
    var remiseActivee by remember { mutableStateOf(false) }
    val listeState = rememberLazyListState()

    // Rebuilt on every recomposition; if two fiches share an articleId, associateBy keeps the last
    // one.
    val articlesParId = articles.associateBy { it.articleId }

    val lignes: List<LigneReappro> = lignesSaisies.values.toList()
    // Only digits count, so "1 250 F" reads as 1250. Text with no digits, or with more digits than
    // a Long can hold, gives 0.
    val remiseFrancs: Long = codeSaisi.filter { it.isDigit() }.toLongOrNull() ?: 0L
    // With remiseActivee, the digits are capped at 999 (so 1250 becomes 999) and passed with the
    // lines to Reappro.remiseEnFrancs; otherwise they are taken as the discount amount as is.
    val remiseAppliquee: Long = if (remiseActivee) {
        Reappro.remiseEnFrancs(lignes, remiseFrancs.coerceAtMost(999L).toInt())
    } else {
        remiseFrancs
    }
    // The total shown and the discount handed to surValider both come from this same
    // remiseAppliquee.
    val total: Long = Reappro.total(lignes, remiseAppliquee)

    fun quantiteOf(articleId: String): Int =
        lignesSaisies[articleId]?.quantite ?: 0
    // Every quantity change funnels through here: the new quantity is the current one (0 when
    // absent) plus delta, and anything at or below zero drops the line. For example, a line at 2
    // with delta -3 gives -1 and is removed. A line with no stored price and no known purchase
    // price starts at 0.
    fun ajouterDe(articleId: String, delta: Int) {
        val n = quantiteOf(articleId) + delta
        lignesSaisies = if (n <= 0) {
            lignesSaisies - articleId
        } else {
            // A new line takes the article's purchase price, an existing one keeps its own.
            lignesSaisies + (articleId to LigneReappro(articleId, n,
                lignesSaisies[articleId]?.prixUnitaire ?: articlesParId[articleId]?.prixAchat ?: 0L))
        }
    }

    // Recomputed only when the search text or the article list changes. The name test looks for
    // the trimmed, lowercased query as a substring, so "  riz " matches "Riz parfumé". The
    // reference test compares the whole normalised reference to the normalised raw query, so a
    // partial reference does not match.
    val listeFiltree = remember(recherche, articles) {
        val q = recherche.trim().lowercase()
        if (q.isBlank()) articles else articles.filter { item ->
            item.nom.lowercase().contains(q) || (item.reference != null && Normalisation.normaliser(item.reference) == Normalisation.normaliser(recherche))
        }
    }

    // Dernier code scanné qu'aucune fiche ne porte.
    var codeScanne by remember { mutableStateOf<String?>(null) }

    // Une fiche reconnue par sa référence gagne une caisse, sinon le code est affiché en remarque.
    fun lancerScanReappro() {
        // surScanner receives this handler instead of returning a code, so the lookup below runs
        // whenever the caller delivers a code. The first fiche whose normalised reference equals
        // the normalised code wins, and fiches without a reference fail the == true test.
        surScanner { code ->
            val fiche = articles.find { a ->
                a.reference?.let { Normalisation.normaliser(it) == Normalisation.normaliser(code) } == true
            }
            // A match clears any earlier unknown-code notice before adding one unit, so the notice
            // only reflects the latest scan.
            if (fiche != null) {
                codeScanne = null
                ajouterDe(fiche.articleId, 1)
            } else {
                codeScanne = code
            }
        }
    }

    // Hands surScanner the same lookup as lancerScanReappro; anything that differs between single
    // and burst scanning rests with the caller.
    fun lancerScanReapproRafale() {
        surScanner { code ->
            val fiche = articles.find { a ->
                a.reference?.let { Normalisation.normaliser(it) == Normalisation.normaliser(code) } == true
            }
            if (fiche != null) {
                codeScanne = null
                ajouterDe(fiche.articleId, 1)
            } else {
                codeScanne = code
            }
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(color = couleurs.fond),
        contentAlignment = Alignment.TopStart,
    ) {
        // navigationBarsPadding and imePadding keep the total and the save button above the system
        // bar, and above the keyboard while a field is being edited.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .navigationBarsPadding()
                .imePadding(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
        Bandeau {
            Row(verticalAlignment = Alignment.CenterVertically) {
            // Retour + titre.
            FlecheRetour(
                couleur = couleurs.encre,
                surRetour = surRetour,
                modifier = Modifier.size(size = 36.dp),
            )
            Spacer(modifier = Modifier.width(width = 10.dp))
            // The account name takes one share of the row's width against 1.2 for the search pill,
            // and is cut with an ellipsis when it does not fit.
            Text(
                text = nomCompte,
                color = couleurs.encre,
                fontSize = 14.5.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.weight(weight = 1F),
                overflow = TextOverflow.Ellipsis,
            )
            // Recherche
            Row(
                modifier = Modifier
                    .weight(weight = 1.2F, fill = true)
                    .height(height = 34.dp)
                    .clip(shape = RoundedCornerShape(percent = 50))
                    .background(color = couleurs.surface)
                    .border(
                        width = 1.dp,
                        color = couleurs.or.copy(alpha = 0.35F),
                        shape = RoundedCornerShape(percent = 50),
                    )
                    .padding(horizontal = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(space = 6.dp, alignment = Alignment.Start),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                IcLoupe(
                    modifier = Modifier.size(size = 12.dp),
                    couleur = couleurs.or,
                )
                // Typing here changes recherche, which re-keys listeFiltree; the filtered
                // catalogue is only visible while the order has no line.
                BasicTextField(
                    value = recherche,
                    onValueChange = { s -> recherche = s },
                    textStyle = TextStyle(
                        color = couleurs.encre,
                        fontSize = 11.5.sp,
                    ),
                    cursorBrush = SolidColor(value = couleurs.or),
                    modifier = Modifier.weight(weight = 1F),
                    decorationBox = { inner ->
                        Box(contentAlignment = Alignment.CenterStart) {
                            // The placeholder shows only while the text is empty. inner() must
                            // still be called so the real field is drawn and can take focus.
                            if (recherche.isEmpty()) {
                                Text(
                                    text = "Nom, réf., code…",
                                    color = couleurs.attenue,
                                    fontSize = 11.5.sp,
                                )
                            }
                            inner()
                        }
                    },
                )
            }
        }
        }

        // Un code scanné qu'aucune fiche ne porte n'est pas ajouté à la commande : on le signale,
        // sans rien bloquer.
        codeScanne?.let { code ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 14.dp, vertical = 6.dp)
                    .clip(shape = RoundedCornerShape(10.dp))
                    .background(color = couleurs.surface)
                    .border(
                        width = 1.dp,
                        color = couleurs.or,
                        shape = RoundedCornerShape(10.dp),
                    )
                    .padding(horizontal = 12.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(
                    modifier = Modifier.weight(weight = 1F),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // The code stays on one line with an ellipsis, so a long barcode cannot push
                    // the dismiss button out of the row.
                    Text(
                        text = "Code scanné : $code",
                        color = couleurs.encre,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.SemiBold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                    Text(
                        text = "Aucune fiche ne le porte — enregistrez l'article d'abord (Articles → scan).",
                        color = couleurs.attenue,
                        fontSize = 10.5.sp,
                        lineHeight = 14.sp,
                    )
                }
                Spacer(modifier = Modifier.width(width = 8.dp))
                // Tapping sets codeScanne to null, which removes this whole notice; the next
                // unknown scan shows it again.
                Box(
                    contentAlignment = Alignment.Center,
                    modifier = Modifier
                        .size(size = 22.dp)
                        .clip(shape = RoundedCornerShape(99.dp))
                        .clicNomme("Oublier ce code") { codeScanne = null },
                ) {
                    IcEffacer(modifier = Modifier.size(size = 14.dp), couleur = couleurs.attenue)
                }
            }
        }

        // Scroll automatique en tête à chaque changement du nombre de lignes.
        LaunchedEffect(lignes.size) {
            // Keyed on the line count, so adding or removing an article scrolls to the first line.
            // Quantity or price edits keep the count and do not move the list.
            if (lignes.isNotEmpty()) listeState.animateScrollToItem(index = 0)
        }

        // Liste virtualisée ; les deux boutons de scan sont superposés dans le coin inférieur droit.
        Box(
            modifier = Modifier.weight(weight = 1F),
            contentAlignment = Alignment.TopStart,
        ) {
            // This one LazyColumn shows either the catalogue, while the order is empty, or the
            // order lines once there is at least one. Adding the first article therefore swaps the
            // catalogue for the order view.
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                state = listeState,
                contentPadding = PaddingValues(start = 14.dp, top = 10.dp, end = 14.dp, bottom = 14.dp),
            ) {
            if (lignes.isEmpty()) {
                // With no articles at all, a single fixed-key message stands in for the catalogue;
                // a search that matches nothing shows no rows.
                if (articles.isEmpty()) {
                    item(key = "__vide_aucun") {
                        Text(
                            text = "Aucun article enregistré.",
                            color = couleurs.attenue,
                            fontSize = 12.5.sp,
                            lineHeight = 18.sp,
                            modifier = Modifier.padding(horizontal = 4.dp, vertical = 6.dp),
                        )
                    }
                } else {
                    // Catalogue rows have no key, so Compose matches them by position when the
                    // filter changes.
                    items(listeFiltree) { article ->
                        val qte = quantiteOf(article.articleId)
                        LigneCatalogueReappro(
                            article = article,
                            dejaPris = qte > 0,
                            devise = devise,
                            surAjouter = { ajouterDe(article.articleId, 1) },
                        )
                    }
                }
            } else {
                // Lines are keyed by articleId, so a row keeps its field state when other lines
                // are added or removed. A line whose fiche is no longer in articles shows its raw
                // id as the name.
                items(lignes, key = { it.articleId }) { ligne ->
                    val id = ligne.articleId
                    val fiche = articlesParId[id]
                    // onQuantite turns the row's absolute quantity into a delta against the line
                    // captured here. For example, a field value of 7 on a line at 3 calls
                    // ajouterDe with 4 and lands on 7, and 0 removes the line. onPrix replaces the
                    // line with a copy carrying the new price, even 0, without going through
                    // ajouterDe, so the quantity is untouched.
                    LigneDuReappro(
                        nom = fiche?.nom ?: id,
                        reappro = ligne,
                        devise = devise,
                        onQuantite = { q -> ajouterDe(id, q - ligne.quantite) },
                        onPrix = { prix -> lignesSaisies = lignesSaisies + (id to ligne.copy(prixUnitaire = prix)) },
                    )
                }
            }
            }

            // Drawn after the LazyColumn inside the same Box, so the two scan buttons sit on top
            // of the list in the bottom-right corner.
            Column(
                modifier = Modifier
                    .align(alignment = Alignment.BottomEnd)
                    .padding(end = 18.dp, bottom = 14.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Scan en rafale.
                Box(
                    contentAlignment = Alignment.Center,
                    modifier = Modifier
                        .size(size = 48.dp)
                        .clip(shape = RoundedCornerShape(99.dp))
                        .background(color = couleurs.surface)
                        .border(width = 1.5.dp, color = couleurs.or, shape = RoundedCornerShape(99.dp))
                        .semantics { contentDescription = "Scanner en rafale" }
                        .clickable { lancerScanReapproRafale() },
                ) {
                    IcCodeBarresRafale(modifier = Modifier.size(size = 26.dp), couleur = couleurs.or)
                }
                Spacer(modifier = Modifier.height(height = 10.dp))
                // Scan d'un code : remplit la quantité de la fiche reconnue, sinon affiche le code
                // scanné en remarque.
                Box(
                    contentAlignment = Alignment.Center,
                    modifier = Modifier
                        .size(size = 62.dp)
                        .clip(shape = RoundedCornerShape(99.dp))
                        .background(color = couleurs.or)
                        .semantics { contentDescription = "Scanner un code" }
                        .clickable { lancerScanReappro() },
                ) {
                    IcCodeBarres(modifier = Modifier.size(size = 30.dp), couleur = couleurs.fond)
                }
            }
        }

        // The footer exists only while the order has lines, so Enregistrer cannot be pressed with
        // an empty order.
        if (lignes.isNotEmpty()) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(color = couleurs.surface)
                    .padding(horizontal = 16.dp, vertical = 12.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Row(
                    modifier = Modifier,
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        text = "Total à payer",
                        color = couleurs.attenue,
                        fontSize = 12.5.sp,
                        modifier = Modifier.weight(weight = 1F),
                    )
                    Text(
                        text = formatMontant(total, devise),
                        color = couleurs.encre,
                        fontSize = 19.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }
                Spacer(modifier = Modifier.height(height = 10.dp))
                // Saving passes the current lines and remiseAppliquee, not the total shown above.
                Box(
                    contentAlignment = Alignment.Center,
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(shape = RoundedCornerShape(13.dp))
                        .background(color = couleurs.or)
                        .clickable { surValider(lignes, remiseAppliquee) }
                        .padding(vertical = 15.dp),
                ) {
                    // On a dark theme the label takes the background colour, on a light one plain
                    // white, to stand out against the couleurs.or button.
                    Text(
                        text = "Enregistrer",
                        color = if (couleurs.sombre) couleurs.fond else Color.White,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }
            }
        }
        }
    }
}

// One line of a restock order, with its quantity and unit price controls.
@Composable
internal fun LigneDuReappro(
    nom: String,
    reappro: LigneReappro,
    devise: Devise,
    onQuantite: (Int) -> Unit,
    onPrix: (Long) -> Unit,
) {
    // Each row is rebuilt from reappro and holds no order state of its own. Typed text lives in
    // ChampMontant, and changes go back through onQuantite and onPrix.
    Column(
        Modifier.fillMaxWidth().padding(vertical = 5.dp)
            .clip(RoundedCornerShape(13.dp)).background(GezeTheme.couleurs.surface)
            .border(1.dp, GezeTheme.couleurs.ligne, RoundedCornerShape(13.dp))
            .padding(11.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            VignetteInitiales(nom)
            Spacer(Modifier.width(9.dp))
            Text(
                nom, Modifier.weight(1f),
                color = GezeTheme.couleurs.encre, fontSize = 13.5.sp, fontWeight = FontWeight.SemiBold,
                maxLines = 2, overflow = TextOverflow.Ellipsis,
            )
            Spacer(Modifier.width(8.dp))
            // Never passes a value below 0; reaching 0 makes the caller's ajouterDe drop the line,
            // so the row disappears.
            Pastille("−") { onQuantite(maxOf(0, reappro.quantite - 1)) }
            Box(Modifier.padding(horizontal = 6.dp)) {
                // Values below 1 are ignored, including an emptied field, which ChampMontant
                // reports as 0, so the line keeps its quantity until a real number is typed and
                // removal goes through the − button. ChampMontant caps input at 9 digits, so toInt
                // stays within Int range.
                ChampMontant(
                    valeur = if (reappro.quantite == 0) "" else reappro.quantite.toString(),
                    suffixe = "",
                    surValeur = { q -> if (q >= 1) onQuantite(q.toInt()) },
                    largeur = 62.dp,
                )
            }
            Pastille("+") { onQuantite(reappro.quantite + 1) }
        }
        Spacer(Modifier.height(8.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("Prix payé à l'unité", Modifier.weight(1f), color = GezeTheme.couleurs.attenue, fontSize = 11.5.sp)
            // A price of 0 shows as an empty field with the "0" placeholder, and clearing the
            // field sends 0 through onPrix.
            ChampMontant(
                valeur = if (reappro.prixUnitaire == 0L) "" else reappro.prixUnitaire.toString(),
                surValeur = onPrix, suffixe = devise.symbole,
            )
        }
        Spacer(Modifier.height(4.dp))
        // The Int quantity times the Long price is computed as a Long. With both fields capped at
        // 9 digits, 999 999 999 × 999 999 999 stays under Long's limit.
        Text(
            "${reappro.quantite} × ${formatMontant(reappro.prixUnitaire, devise)} = ${formatMontant(reappro.quantite * reappro.prixUnitaire, devise)}",
            color = GezeTheme.couleurs.attenue, fontSize = 11.sp,
        )
    }
}

private fun ligneDuReapproMoins(function: (Int) -> Unit, reappro: LigneReappro) {
    function(reappro.quantite - 1)
}

private fun ligneDuReapproPlus(function: (Int) -> Unit, reappro: LigneReappro) {
    function(reappro.quantite + 1)
}

/**
 * Saisie de la remise obtenue, en devise ou en pourcentage, avec son
 * équivalent en devise quand il est connu.
 */
@Composable
internal fun ChampRemise(
    valeur: String, devise: Devise, enPourcent: Boolean, equivalent: Long?,
    surMode: (Boolean) -> Unit, surValeur: (String) -> Unit
) {
    // Purely presentational: the text, the mode and the equivalent all come from the caller, and
    // changes go back through surValeur and surMode.
    val c = GezeTheme.couleurs
    Column(Modifier.fillMaxWidth().padding(top = 8.dp).clip(RoundedCornerShape(13.dp))
        .background(c.surface).border(1.dp, c.ligne, RoundedCornerShape(13.dp))
        .padding(horizontal = 11.dp, vertical = 13.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text("Remise obtenue", color = c.encre, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                Text("Ce que le fournisseur vous a retiré.", color = c.attenue, fontSize = 11.sp)
            }
            Spacer(Modifier.width(10.dp))
            // The Long from ChampMontant is turned back into text for surValeur, so an emptied
            // field is reported as "0". The suffix follows the mode: % or the currency symbol.
            ChampMontant(valeur, if (enPourcent) "%" else devise.symbole,
                { nouvelleValeur ->
                        surValeur(nouvelleValeur.toString())
                })
        }
        Spacer(Modifier.height(9.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Interrupteur de mode : en devise ou en pourcentage.
            Row(Modifier.clip(RoundedCornerShape(9.dp)).border(1.dp, c.ligne, RoundedCornerShape(9.dp)),
                verticalAlignment = Alignment.CenterVertically) {
                // Two fixed options, false for currency and true for percent. The one equal to
                // enPourcent is filled, and tapping either reports its value through surMode, even
                // when it is already selected.
                for ((pct, libelle) in listOf(false to devise.symbole, true to "%")) {
                    Box(Modifier.size(44.dp, 28.dp)
                        .background(if (enPourcent == pct) c.or else c.surface)
                        .clickable { surMode(pct) },
                        contentAlignment = Alignment.Center) {
                        Text(libelle, color = if (enPourcent == pct) c.fond else c.attenue,
                            fontSize = 12.sp, fontWeight = FontWeight.Bold)
                    }
                }
            }
            Spacer(Modifier.width(10.dp))
            // The equivalent text appears only when the caller provides a value.
            if (equivalent != null) {
                Text("soit −${formatMontant(equivalent, devise)}", color = c.attenue, fontSize = 11.5.sp)
            }
        }
    }
}

/**
 * Free text is reduced to at most 9 digits, which keeps every value within Int range for callers
 * that convert it. The parsed number goes out as a Long through surValeur on each keystroke.
 */
@Composable
private fun ChampMontant(
    valeur: String,
    suffixe: String,
    surValeur: (Long) -> Unit,
    largeur: Dp = 118.dp,
    centre: Boolean = false,
) {
    val couleurs = GezeTheme.couleurs
    // The typed text is local but reset whenever the caller's valeur changes, for example when +
    // raises a quantity from 3 to 4. While the caller ignores an input, such as a quantity of 0,
    // the field keeps showing what was typed.
    var saisie by remember(valeur) { mutableStateOf(valeur) }
    Row(
        modifier = Modifier
            .width(largeur)
            .clip(RoundedCornerShape(9.dp))
            .background(couleurs.fond)
            .border(1.dp, couleurs.ligne, RoundedCornerShape(9.dp))
            .padding(horizontal = 9.dp, vertical = 8.dp),
        horizontalArrangement = if (centre) Arrangement.Center else Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        BasicTextField(
            value = saisie,
            onValueChange = { brut ->
                // Keep digits only, at most 9 of them
                val chiffres = brut.filter { it.isDigit() }.take(9)
                saisie = chiffres
                surValeur(chiffres.toLongOrNull() ?: 0L)
            },
            modifier = if (centre) Modifier else Modifier.weight(1f),
            singleLine = true,
            textStyle = TextStyle(
                color = couleurs.encre,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
                textAlign = if (centre) TextAlign.Center else TextAlign.Start,
            ),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            cursorBrush = SolidColor(couleurs.or),
            decorationBox = { champ ->
                if (saisie.isEmpty()) Text(
                    "0", color = couleurs.attenue, fontSize = 14.sp,
                )
                champ()
            },
        )
        if (suffixe.isNotEmpty()) {
            Text(suffixe, color = couleurs.attenue, fontSize = 12.sp)
        }
    }
}

/**
 * A 40 dp square push button showing a single glyph, with the whole square as the click target.
 */
@Composable
private fun Pastille(glyphe: String, surClic: () -> Unit) {
    val couleurs = GezeTheme.couleurs
    Box(
        modifier = Modifier
            .size(40.dp)
            .clip(RoundedCornerShape(11.dp))
            .background(couleurs.fond)
            .border(1.dp, couleurs.ligne, RoundedCornerShape(11.dp))
            .clickable(onClick = surClic),
        contentAlignment = Alignment.Center,
    ) {
        Text(glyphe, color = couleurs.encre, fontSize = 18.sp, fontWeight = FontWeight.Bold)
    }
}

/**
 * Une ligne du catalogue, tapable. Quand l'article est déjà dans la liste,
 * son nom passe en gras et la marque « ajouté » remplace le « + ».
 */
@Composable
internal fun LigneCatalogueReappro(
    article: FicheArticle,
    dejaPris: Boolean,
    devise: Devise,
    surAjouter: () -> Unit
) {
    // The whole row is the tap target, so tapping anywhere on it calls surAjouter.
    val couleurs = GezeTheme.couleurs
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .clickable(onClick = surAjouter)
            .padding(horizontal = 6.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        VignetteInitiales(article.nom)
        Spacer(Modifier.width(10.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text(article.nom, color = couleurs.encre, fontSize = 13.5.sp,
                 fontWeight = if (dejaPris) FontWeight.Bold else FontWeight.Normal,
                 maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(buildString {
                // A negative stock reads as "à compter". Zero or negative stock tints the line
                // with the sortie colour, so a stock of 0 shows "en stock : 0" in that colour.
                append(if (article.stock < 0) "à compter" else "en stock : ${article.stock}")
                // Le prix d'achat de l'article, s'il est connu.
                article.prixAchat?.let { append(" · payé ${formatMontant(it, devise)}") }
            }, color = if (article.stock <= 0) couleurs.sortie else couleurs.attenue,
               fontSize = 11.sp)
        }
        Spacer(Modifier.width(8.dp))
        // Une marque : « + » pour ajouter, « ajouté » si l'article est déjà dans la liste.
        Text(if (dejaPris) "ajouté" else "+",
             color = if (dejaPris) couleurs.attenue else couleurs.or,
             fontSize = if (dejaPris) 11.sp else 20.sp, fontWeight = FontWeight.Bold)
    }
}
