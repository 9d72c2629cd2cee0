/*
 * Shows one article's record and lets the user edit it, correct its stock, start a transfer and
 * delete it, with each section shown according to the permission flags. The editable fields are
 * copies of the saved article, and comparing them with the article gives the "changed" state that
 * is reported to the caller through surModifie. Leaving has one rule: the back button and the
 * caller's demandeQuitter both open a confirmation dialog while changes are pending. Saving, stock
 * correction and transfer each go through a caller callback, and the page turns its result (false,
 * a refusal, or null) into an inline error message.
 */
package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tg.milawe.geze.domain.AjustementStock
import tg.milawe.geze.domain.Devise
import tg.milawe.geze.domain.FicheArticle
import tg.milawe.geze.domain.Rayon
import tg.milawe.geze.domain.RefusCorrection
import tg.milawe.geze.ui.composants.BoutonClair
import tg.milawe.geze.ui.composants.BoutonIcone
import tg.milawe.geze.ui.composants.BoutonPrincipal
import tg.milawe.geze.ui.composants.ChampSaisie
import tg.milawe.geze.ui.composants.Chip
import tg.milawe.geze.ui.composants.QrDessine
import tg.milawe.geze.ui.composants.TitrePartie
import tg.milawe.geze.ui.libelleDate
import tg.milawe.geze.ui.theme.GezeTheme

/** Ce que dit chaque refus de correction du stock. */
private fun texteRefus(r: RefusCorrection): String = when (r) {
    // This when is an expression with no else branch, so it must name every RefusCorrection value,
    // and a new value will not compile until it gets a message here.
    RefusCorrection.ARTICLE_INTROUVABLE -> "Cet article n'est plus au catalogue."
    RefusCorrection.SANS_ECART -> "Le stock compté est déjà celui-là."
    RefusCorrection.COMPTE_NEGATIF -> "Le stock ne peut pas être négatif."
    RefusCorrection.SANS_DROIT -> "Vous n'avez pas le droit de corriger le stock."
}

/**
 * La fiche d'un article : ses champs (modifiables avec [peutGérer]), son stock et sa
 * correction, le départ d'un transfert ([surPréparerPour], qui rend le texte du QR ou
 * `null` si refusé), l'historique du stock et la suppression.
 *
 * [surEnregistrer] rend faux quand l'enregistrement est refusé. Les changements en cours
 * sont signalés par [surModifie] ; quand l'appelant pose [demandeQuitter], la page demande
 * confirmation s'il y en a, puis appelle [surDemandeTraitee].
 */
@Composable
fun PageArticle(
    article: FicheArticle,
    devise: Devise,
    rayons: List<Rayon>,
    historique: List<AjustementStock>,
    surRetour: () -> Unit,
    surEnregistrer: (nom: String, achat: Long?, prix: Long, alerte: Int?, nomRayon: String, ref: String?) -> Boolean,
    surEnregistree: () -> Unit,
    enConflit: (String) -> String?,
    scannerCode: ((String) -> Unit) -> Unit,
    surCorrigerStock: (niveleur: Int, motif: String?) -> RefusCorrection?,
    surPréparerPour: ((Int) -> String?)?,
    surSupprimer: () -> Unit,
    peutGérer: Boolean,
    peutSupprimer: Boolean,
    voirStock: Boolean,
    voirAnalyse: Boolean,
    peutCorrigerStock: Boolean,
    surModifie: (Boolean) -> Unit,
    demandeQuitter: Boolean,
    surDemandeTraitee: () -> Unit,
) {
    val c = GezeTheme.couleurs
    // This is the name of the article's shelf, or an empty name when the article has no shelf or
    // its id matches none in rayons; the "Aucun" chip sets that same empty name, so such an
    // article starts with that chip selected.
    val rayonDepart = rayons.firstOrNull { it.id == article.rayonId }?.nom.orEmpty()
    // The drafts are keyed on articleId, so opening another article resets them to its saved
    // values, while later updates to the same article keep what the user has typed.
    var nom by remember(article.articleId) { mutableStateOf(article.nom) }
    var prix by remember(article.articleId) { mutableStateOf(article.prix) }
    var achat by remember(article.articleId) { mutableStateOf(article.prixAchat) }
    var alerte by remember(article.articleId) { mutableStateOf(article.seuilAlerte) }
    var rayon by remember(article.articleId) { mutableStateOf(rayonDepart) }
    var ref by remember(article.articleId) { mutableStateOf(article.reference.orEmpty()) }
    // These flags are not keyed on the article, unlike the drafts, so they outlive a change of
    // article in the same composition.
    var refuse by remember { mutableStateOf(false) }
    var quitterOuvert by remember { mutableStateOf(false) }
    var supprimerOuvert by remember { mutableStateOf(false) }

    // The drafts are recomputed on every composition against the saved article; ref is compared as
    // typed, while saving sends it trimmed, so a null reference and an empty field count as equal.
    val modifie = nom != article.nom || prix != article.prix || achat != article.prixAchat ||
        alerte != article.seuilAlerte || rayon != rayonDepart || ref != article.reference.orEmpty()
    // Keyed on modifie, this runs on first composition and then only when the value flips, so the
    // caller hears about each change of state rather than each keystroke.
    LaunchedEffect(modifie) { surModifie(modifie) }
    // Quitter sans changement se fait aussitôt ; avec des changements, on demande.
    LaunchedEffect(demandeQuitter) {
        // The effect runs again when the caller clears the flag after surDemandeTraitee, and
        // returning on false keeps that reset from doing anything.
        if (!demandeQuitter) return@LaunchedEffect
        // With changes pending, only the dialog opens, and surDemandeTraitee waits for one of its
        // buttons or for its dismissal.
        if (modifie) quitterOuvert = true else { surDemandeTraitee(); surRetour() }
    }
    // A blank code is never checked; otherwise enConflit receives the trimmed code and returns the
    // name of the article that already holds it, or null. For example, " 123 " is looked up as
    // "123".
    val conflit = ref.trim().takeIf { it.isNotEmpty() }?.let(enConflit)

    Column(Modifier.fillMaxSize().background(c.fond).systemBarsPadding().imePadding()) {
        Row(
            Modifier.fillMaxWidth().height(56.dp).padding(start = 6.dp, end = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Back follows the same rule as demandeQuitter: it opens the confirmation while
            // modifie is true and leaves at once otherwise.
            BoutonIcone("Revenir", { if (modifie) quitterOuvert = true else surRetour() }) {
                PageArticleIconeRetour(it.size(22.dp), c.encre)
            }
            Text(article.nom, Modifier.weight(1f), color = c.encre, fontSize = 18.sp,
                fontWeight = FontWeight.Bold, fontFamily = FontFamily.Serif, maxLines = 1)
        }
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 20.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            if (peutGérer) {
                ChampSaisie("Nom", nom, { nom = it; refuse = false })
                // An emptied sale-price field gives null, which is stored as 0, while the purchase
                // price below keeps null.
                ChampMontantArticle("Prix de vente", prix, devise) { prix = it ?: 0L }
                // When this field is hidden, achat still holds its saved value and is passed to
                // surEnregistrer unchanged.
                if (voirAnalyse) ChampMontantArticle("Prix d'achat", achat, devise) { achat = it }
                ChampNombreArticle("Alerte quand il en reste", alerte) { alerte = it }
                if (rayons.isNotEmpty()) {
                    Text("Rayon", color = c.encre2, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                    Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        // The shelf is chosen and saved by name, not by id, so surEnregistrer
                        // receives the name, or an empty name for "Aucun".
                        Chip("Aucun", rayon.isEmpty()) { rayon = "" }
                        rayons.forEach { r -> Chip(r.nom, rayon == r.nom) { rayon = r.nom } }
                    }
                }
                ChampSaisie("Code-barres", ref, { ref = it }, erreur = conflit != null,
                    aide = conflit?.let { "Ce code est déjà celui de « $it »." })
                // The scanned code replaces ref and goes through the same conflict check on the
                // next composition.
                BoutonClair("Scanner le code") { scannerCode { ref = it } }
                if (refuse) Text("Enregistrement refusé : nom ou code déjà pris.", color = c.sortie, fontSize = 13.5.sp)
                // Saving is possible only when something changed, the name is not blank and no
                // other article holds the code.
                BoutonPrincipal("Enregistrer", actif = modifie && nom.isNotBlank() && conflit == null) {
                    // surEnregistrer returns true on success. An empty trimmed code is sent as
                    // null, and the refusal message stays until the name is edited or a later save
                    // succeeds.
                    refuse = !surEnregistrer(nom, achat, prix, alerte, rayon, ref.trim().ifEmpty { null })
                    if (!refuse) surEnregistree()
                }
            } else {
                // Without peutGérer, only the sale price is shown, formatted in the currency.
                Text(tg.milawe.geze.ui.formatMontant(article.prix, devise), color = c.encre, fontSize = 22.sp,
                    fontWeight = FontWeight.Bold)
            }

            if (voirStock) {
                TitrePartie("STOCK")
                Text("${article.stock} en stock", color = c.encre, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                if (voirAnalyse) Text("${article.vendus} vendu(s)", color = c.attenue, fontSize = 13.sp)
                // The current stock is passed so that the counted-stock field empties when the
                // stock changes.
                if (peutCorrigerStock) CorrectionStock(article.stock, surCorrigerStock)
                if (surPréparerPour != null) DepartTransfert(surPréparerPour)
                if (historique.isNotEmpty()) {
                    TitrePartie("HISTORIQUE DU STOCK")
                    historique.forEach { a ->
                        Row(Modifier.fillMaxWidth()) {
                            Column(Modifier.weight(1f)) {
                                Text(libelleDate(a.dateMillis), color = c.encre2, fontSize = 14.sp)
                                a.motif?.let { Text(it, color = c.attenue, fontSize = 12.5.sp) }
                            }
                            // Positive gaps get an explicit plus and negative ones already carry
                            // their minus, so +3, -2 and 0 are shown; zero uses the entry colour
                            // because the test is >= 0.
                            Text(if (a.ecart > 0) "+${a.ecart}" else "${a.ecart}",
                                color = if (a.ecart >= 0) c.entree else c.sortie, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                        }
                    }
                }
            }

            if (peutSupprimer) BoutonClair("Supprimer l'article") { supprimerOuvert = true }
        }
    }

    if (quitterOuvert) {
        // Dismissing the dialog counts as "Rester": it closes, reports the request as handled and
        // stays on the page.
        AlertDialog(
            onDismissRequest = { quitterOuvert = false; surDemandeTraitee() },
            title = { Text("Quitter sans enregistrer ?") },
            text = { Text("Les changements de cette fiche seront perdus.") },
            confirmButton = {
                TextButton({ quitterOuvert = false; surDemandeTraitee(); surRetour() }) { Text("Quitter") }
            },
            dismissButton = {
                TextButton({ quitterOuvert = false; surDemandeTraitee() }) { Text("Rester") }
            },
        )
    }
    if (supprimerOuvert) {
        // surSupprimer is called only on confirmation; what shows next is up to the caller.
        AlertDialog(
            onDismissRequest = { supprimerOuvert = false },
            title = { Text("Supprimer « ${article.nom} » ?") },
            text = { Text("L'article quitte le catalogue.") },
            confirmButton = { TextButton({ supprimerOuvert = false; surSupprimer() }) { Text("Supprimer") } },
            dismissButton = { TextButton({ supprimerOuvert = false }) { Text("Annuler") } },
        )
    }
}

/** Le stock compté, et son motif, pour corriger le stock ; le refus s'affiche dessous. */
@Composable
private fun CorrectionStock(stock: Int, surCorriger: (Int, String?) -> RefusCorrection?) {
    val c = GezeTheme.couleurs
    // The count is keyed on stock, so an accepted correction that changes the stock also clears
    // the field on the next stock value.
    var compte by remember(stock) { mutableStateOf<Int?>(null) }
    var motif by remember { mutableStateOf("") }
    var refus by remember { mutableStateOf<RefusCorrection?>(null) }
    // Editing the count clears the previous refusal.
    ChampNombreArticle("Stock compté", compte) { compte = it; refus = null }
    ChampSaisie("Motif", motif, { motif = it }, exemple = "Inventaire")
    refus?.let { Text(texteRefus(it), color = c.sortie, fontSize = 13.5.sp) }
    BoutonClair("Corriger le stock", actif = compte != null) {
        // A null result from surCorriger means the correction was accepted, and then the count and
        // reason are emptied; on a refusal both stay so they can be changed. An empty reason is
        // sent as null.
        compte?.let { n ->
            refus = surCorriger(n, motif.trim().ifEmpty { null })
            if (refus == null) { compte = null; motif = "" }
        }
    }
}

/** Le départ d'un transfert : la quantité, puis le QR à faire scanner à l'autre poste. */
@Composable
private fun DepartTransfert(surPreparer: (Int) -> String?) {
    val c = GezeTheme.couleurs
    var quantite by remember { mutableStateOf<Int?>(null) }
    var qr by remember { mutableStateOf<String?>(null) }
    var refuse by remember { mutableStateOf(false) }
    TitrePartie("ENVOYER À UN AUTRE POSTE")
    // qr is a delegated property and cannot be smart-cast, so it is copied into a local val before
    // the null check.
    val texte = qr
    if (texte != null) {
        QrDessine(texte)
        BoutonClair("Fermer le code") { qr = null }
    } else {
        ChampNombreArticle("Quantité à envoyer", quantite) { quantite = it; refuse = false }
        if (refuse) Text("Départ refusé.", color = c.sortie, fontSize = 13.5.sp)
        // A missing quantity counts as 0, so the button needs a quantity of at least 1.
        BoutonClair("Préparer le transfert", actif = (quantite ?: 0) > 0) {
            // surPreparer returns the QR text, or null on a refusal; the QR replaces the form
            // until "Fermer le code" clears it.
            qr = surPreparer(quantite ?: 0)
            refuse = qr == null
        }
    }
}
