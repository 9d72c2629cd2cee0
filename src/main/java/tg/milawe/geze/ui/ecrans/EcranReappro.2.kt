/*
 * Draws the restocking screen, where the user builds a list of received articles, each with a
 * quantity and a unit purchase price, and sends it to StockViewModel in one call. The list lives
 * in a map keyed by article id. Search picks, list taps, single scans, burst scans and quick
 * creation of an unknown scanned article all go through prendre, which adds one unit at a time.
 * Plus, minus and trash controls on each row edit that same map. Validation passes the map, the
 * unpaid-purchase flag and the first non-deleted supplier to the view model, and its callback
 * either empties the list or shows the returned error.
 */
package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tg.milawe.geze.domain.FicheArticle
import tg.milawe.geze.domain.LigneReappro
import tg.milawe.geze.domain.Normalisation
import tg.milawe.geze.ui.composants.BoutonIcone
import tg.milawe.geze.ui.composants.ChampRecherche
import tg.milawe.geze.ui.composants.IcRetour

@Composable
fun EcranReappro(
    appVm: AppViewModel,
    stockVm: StockViewModel,
    fournisseurVm: FournisseurViewModel,
    onRetour: () -> Unit,
) {
    val colors = GezeTheme.colors
    // Nom affiché dans le sous-titre du bandeau (d'où sort l'argent)
    val nomCaisse = appVm.nomCaisse
    // The search text filters the catalogue offered for adding, and it also limits which chosen
    // lines are drawn in the list below.
    var recherche by rememberSaveable { mutableStateOf("") }
    // Kept with `remember`, not `rememberSaveable`, so the lines in progress and the saving flag
    // are lost if the activity is recreated, while the text and the other flags below survive.
    var lignes by remember { mutableStateOf<Map<String, LigneReappro>>(emptyMap()) }
    // Set by the add panel's quantity action to the article whose quantity is to be typed.
    var quantiteSaisie by remember { mutableStateOf<FicheArticle?>(null) }
    // Sent as-is to validerReapprovisionnement; when ticked, the screen states that a debt will be
    // recorded for the active supplier.
    var achatNonPaye by rememberSaveable { mutableStateOf(false) }
    var enEnregistrement by remember { mutableStateOf(false) }
    var messageErreur by rememberSaveable { mutableStateOf<String?>(null) }
    var messageScan by rememberSaveable { mutableStateOf<String?>(null) }
    // Saisie d'un article inconnu scanné (création rapide depuis la réception)
    var codeInconnu by rememberSaveable { mutableStateOf<String?>(null) }
    // Raised only by a successful validation; nothing in this screen lowers it again.
    var confirmation by rememberSaveable { mutableStateOf(false) }

    val fiches by stockVm.fichesArticles.collectAsState()
    val fournisseurs by fournisseurVm.fournisseurs.collectAsState()
    // The active supplier is the first entry not flagged supprime, read through its parLeCouple
    // value. With no such entry it is null, so the debt text omits a name and valider receives
    // null.
    val fournisseurActif = fournisseurs.firstOrNull { !it.supprime }?.parLeCouple
    // Recomputed only when the catalogue or the search text changes, not on each line edit.
    val filtrees = remember(fiches, recherche) { fiches.filter { correspond(it.designation, it.famille, it.reference, recherche) } }

    // Ajoute une unité à la ligne de l'article, ou crée la ligne au prix d'achat de la fiche
    fun prendre(article: FicheArticle) {
        // Each call adds exactly one unit. An existing line with quantity 2 becomes 3 at its
        // stored price. A missing line is created with quantity 1 at the fiche's purchase price,
        // or 0 when that price is null. The new map replaces the old one, so Compose sees the
        // change and redraws.
        val existante = lignes[article.articleId]
        lignes = lignes + (article.articleId to (existante?.copy(quantite = existante.quantite + 1)
            ?: LigneReappro(article.articleId, 1, article.prixAchat ?: 0L)))
    }

    // Article dont la référence normalisée correspond au code scanné
    fun articleDuCode(liste: List<FicheArticle>, code: String): FicheArticle? =
        liste.firstOrNull {
            // Both sides go through the same normalisation, so a code matches whenever the two
            // normalise equally. Fiches without a reference never match, and the first match in
            // list order wins.
            val reference = it.reference
            reference != null && Normalisation.normaliser(reference) == Normalisation.normaliser(code)
        }

    fun lancerScanReappro(scanner: ((String) -> Unit) -> Unit, liste: List<FicheArticle>) {
        // The scanner is given a callback and calls it with a code. A recognised code clears any
        // earlier unknown-code state and adds one unit, while an unknown code is kept in
        // codeInconnu and reported in messageScan.
        scanner { code ->
            val article = articleDuCode(liste, code)
            if (article != null) {
                codeInconnu = null
                messageScan = null
                prendre(article)
            } else {
                codeInconnu = code
                messageScan = "Aucun article ne correspond au code « $code »."
            }
        }
    }

    // Comme lancerScanReappro, mais relance le scanneur après chaque article reconnu
    fun lancerScanReapproRafale(scanner: ((String) -> Unit) -> Unit, liste: List<FicheArticle>) {
        scanner { code ->
            val article = articleDuCode(liste, code)
            if (article != null) {
                codeInconnu = null
                messageScan = null
                prendre(article)
                // Re-arms the scanner with the same catalogue after each match, so a burst goes on
                // until a code is not found or the scanner stops calling back; an unknown code
                // ends the burst.
                lancerScanReapproRafale(scanner, liste)
            } else {
                codeInconnu = code
                messageScan = "Aucun article ne correspond au code « $code »."
            }
        }
    }

    // Both lambdas capture the fiches list of the current composition, so a scan searches the
    // catalogue as it stood when the screen last recomposed.
    val scanLance = { lancerScanReappro(appVm::scannerUnCode, fiches) }
    val scanLanceRafale = { lancerScanReapproRafale(appVm::scannerUnCode, fiches) }
    // Quantité ajoutée par action de type « déclic ».
    val quantiteGachette = appVm.scannageQuantiteParAction
    // Drops the whole line whatever its quantity; removing an id that is not in the map leaves the
    // map unchanged.
    fun retirer(id: String) { lignes = lignes - id }
    fun valider() {
        // Set before the call so the validate button is disabled until the callback runs, which
        // blocks a second submission of the same lines. The map sent is the one held at the moment
        // of the click.
        enEnregistrement = true
        stockVm.validerReapprovisionnement(lignes, achatNonPaye, fournisseurActif) { erreur ->
            enEnregistrement = false
            // Success empties the lines, clears any earlier error and raises the confirmation
            // flag. Any other value is the error text shown above the button.
            if (erreur == null) { lignes = emptyMap(); messageErreur = null; confirmation = true } else { messageErreur = erreur }
        }
    }

    // systemBarsPadding and imePadding keep the header and the search field clear of the system
    // bars and of the keyboard, which opens at once because the search field asks for focus.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(colors.carte)
            .systemBarsPadding()
            .imePadding(),
    ) {
        Spacer(Modifier.height(8.dp))

        Bandeau {
            // Barre du haut : retour + titre
            Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                // Leaving only calls onRetour; the chosen lines are not submitted.
                BoutonIcone("Revenir", onClick = onRetour, background = colors.carteLigne) { m ->
                    IcRetour(m, color = colors.carteInk)
                }
                Spacer(Modifier.width(8.dp))
                Text(text = "J'ai réapprovisionné", color = colors.carteInk, fontSize = 20.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Serif)
            }
            Spacer(Modifier.height(3.dp))
            Text(text = "La marchandise entre en stock, l'argent sort de « $nomCaisse ».", modifier = Modifier.padding(horizontal = 18.dp), color = colors.carteInk.copy(alpha = 0.72f), fontSize = 12.sp, lineHeight = 16.sp)
            Spacer(Modifier.height(12.dp))

            // Recherche pour AJOUTER un article à la liste
            Box(modifier = Modifier.padding(horizontal = 14.dp)) {
                ChampRecherche(
                    valeur = recherche,
                    placeholder = "Chercher un article…",
                    onChange = { recherche = it },
                    autoFocus = true,
                )
            }
        }

        // Message du scanneur (code inconnu, etc.)
        messageScan?.let {
            Spacer(Modifier.height(8.dp))
            // Stays on screen until a later recognised scan clears it.
            Text(text = it, color = colors.plume, fontSize = 11.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Serif, modifier = Modifier.padding(horizontal = 18.dp))
        }

        Spacer(Modifier.height(12.dp))
        // weight(1f) gives this scrolling area all the height left under the header, so the list,
        // checkbox, error and button scroll together.
        Column(
            modifier = Modifier.fillMaxWidth().weight(1f).background(colors.fond).verticalScroll(rememberScrollState()).padding(horizontal = 14.dp).padding(top = 8.dp, bottom = 12.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Les articles à réapprovisionner
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(colors.fond, GezeShapes.cell)
                    .border(1.dp, colors.bord, GezeShapes.cell),
            ) {
                Row(modifier = Modifier.fillMaxWidth().background(colors.carte).padding(horizontal = 14.dp, vertical = 10.dp)) {
                    Text(text = "Les articles à réapprovisionner", color = colors.ink, fontSize = 12.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Serif, modifier = Modifier.weight(1f))
                    // Counts distinct articles, not units: two lines of 5 and 3 units show 2
                    // article(s).
                    Text(text = "${lignes.size} article(s)", color = colors.sauge, fontSize = 11.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Serif)
                }
                HorizontalDivider(color = colors.bord, thickness = 1.dp)
                if (lignes.isEmpty()) {
                    Text(
                        modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 20.dp),
                        text = "Ajoute l'article réapprovisionné pour renseigner sa quantité. Il entre automatiquement en stock.",
                        color = colors.ink3,
                        fontSize = 13.sp,
                        textAlign = TextAlign.Center,
                    )
                } else {
                    // Rows follow catalogue order and are limited to articles matching the current
                    // search. A chosen line whose article does not match stays in the map, is
                    // still counted above and is still sent on validation, but it has no row until
                    // the search changes.
                    filtrees.filter { lignes.containsKey(it.articleId) }.forEach { fiche ->
                        val ligne = lignes[fiche.articleId] ?: return@forEach
                        // The row amount is quantity times unit price in integer arithmetic before
                        // conversion, e.g. 3 units at 1500 give 4500. Decrementing a quantity of 1
                        // removes the line instead of leaving 0. Plus and minus rebuild from the
                        // line captured at this composition.
                        LigneArticleInline(
                            fiche = fiche,
                            sousTitre = "× ${ligne.quantite}",
                            montant = formaterFcfa((ligne.quantite * ligne.prixAchat).toDouble()),
                            typeCount = appVm.typeCountLevier,
                            plusOnTap = { lignes = lignes + (fiche.articleId to ligne.copy(quantite = ligne.quantite + 1)) },
                            onDecrement = { lignes = if (ligne.quantite <= 1) lignes - fiche.articleId else lignes + (fiche.articleId to ligne.copy(quantite = ligne.quantite - 1)) },
                            onCorbeille = { retirer(fiche.articleId) },
                        )
                    }
                }
                // Panneau rabattable « + Ajouter un article » : retrouve un article en liste ou
                // en scannant (scanneur intégré) pour l'ajouter à la liste du réappro.
                Box(modifier = Modifier.padding(12.dp)) {
                    AjoutParCodeBarre(
                        fiches = fiches,
                        elementsAffiches = filtrees,
                        quantiteParCliche = quantiteGachette,
                        onScanner = scanLance,
                        onScannerRafale = scanLanceRafale,
                        onAjouterLigne = { article -> prendre(article) },
                        onQuantite = { article -> quantiteSaisie = article },
                        onCreerArticle = ajouterArticle@{ code, designation ->
                            val f = tg.milawe.geze.domain.FicheArticle.nouvelle(designation = designation, reference = code)
                            // The new fiche uses the scanned code as its reference, so a later
                            // scan of the same code finds it. Once the view model reports the
                            // saved article through onTerminee, one unit of it is added like any
                            // other pick.
                            stockVm.enregistrerFicheArticle(
                                f,
                                client = null,
                                listeArticles = fiches,
                                onResultat = { }, // silencieux — on ajoute ensuite l'article à la liste
                                onTerminee = { article -> prendre(article) },
                            )
                            // Returns true to the panel straight away, before the save has
                            // finished.
                            true
                        },
                        vocal = appVm,
                        libelleBouton = "+ Ajouter un article",
                    )
                }
            }

            // Achat effectué avec non-versement complet au fournisseur
            if (lignes.isNotEmpty()) {
                // Offered only when there is at least one line. A successful validation empties
                // the lines but does not reset achatNonPaye, so a box left ticked is still ticked
                // for the next list.
                Row(verticalAlignment = Alignment.Top, modifier = Modifier.padding(horizontal = 2.dp)) {
                    Checkbox(
                        checked = achatNonPaye,
                        onCheckedChange = { achatNonPaye = it },
                        colors = CheckboxDefaults.colors(checkedColor = colors.plume, uncheckedColor = colors.ink3),
                    )
                    Column(modifier = Modifier.weight(1f)) {
                        Text(text = "Achat effectué, non versé au fournisseur", color = colors.ink, fontSize = 12.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Serif)
                        // The supplier name is appended only when fournisseurActif is not null.
                        Text(
                            text = if (achatNonPaye) "La dette va être enregistrée pour ce fournisseur${fournisseurActif?.let { " : $it" } ?: ""}."
                            else "Coche seulement si l'achat n'a pas encore été versé.",
                            color = colors.ink3,
                            fontSize = 11.sp,
                            lineHeight = 15.sp,
                        )
                    }
                }
            }

            // Erreur d'enregistrement
            messageErreur?.let {
                // Shows the text from the last failed validation until a successful one clears it.
                Text(text = it, color = colors.brique.copy(alpha = 0.95f), fontWeight = FontWeight.SemiBold, fontSize = 12.sp, modifier = Modifier.fillMaxWidth(), textAlign = TextAlign.Center)
            }

            // Valider le réapprovisionnement
            BoutonPlein("Valider le réapprovisionnement →", onClick = { valider() }, fond = colors.sauge, enabled = lignes.isNotEmpty() && !enEnregistrement)
        }
    }

}
