package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import tg.milawe.geze.domain.Devise
import tg.milawe.geze.domain.SuggestionArticle
import tg.milawe.geze.domain.remiseDepuisPourcent
import tg.milawe.geze.ui.DraftVente
import tg.milawe.geze.ui.formatMontant

// Top-level functions of the EcranVente screen: the barcode scan helpers, the
// discount toggle row and the dialog callbacks. Declared elsewhere in this file:
//   @Composable private fun BasculeRemise(s: String, z: Boolean, function: () -> Unit)
//   private fun setCibleNombre(state: MutableState<CibleNombre?>, nombre: CibleNombre?)
//   private fun setNomSaisi(state: MutableState<String?>, s: String?)
private fun lireCodeScan(codeScan: MutableState<String?>): String? = codeScan.value

/**
 * Lance une session d'écoute de scan en mode VENTE :
 * - article trouvé dans le catalogue → transmis à [surArticle] ;
 * - code inconnu → code gardé dans [codeScan], puis [surNonTrouve].
 */
private fun lancerScanVente(
    ecoute: ((String) -> Unit) -> Unit,
    rechercheArticle: (String) -> SuggestionArticle?,
    surArticle: (SuggestionArticle) -> Unit,
    surNonTrouve: (String) -> Unit,
    codeScan: MutableState<String?>,
) {
    ecoute { code ->
        val article = rechercheArticle(code)
        if (article != null) {
            // This clears any earlier unknown code so it cannot be attached to a later new
            // article.
            codeScan.value = null
            surArticle(article)
        } else {
            codeScan.value = code
            surNonTrouve("")
        }
    }
}

/** Lance une session d'écoute de scan EN RAFALE, relancée après chaque article trouvé (mode vente). */
private fun lancerScanVenteRafale(
    ecoute: ((String) -> Unit) -> Unit,
    rechercheArticle: (String) -> SuggestionArticle?,
    surArticle: (SuggestionArticle) -> Unit,
    surNonTrouve: (String) -> Unit,
    codeScan: MutableState<String?>,
) {
    ecoute { code ->
        val article = rechercheArticle(code)
        if (article != null) {
            codeScan.value = null
            surArticle(article)
            // Re-lancer la session d'écoute pour le prochain code !
            lancerScanVenteRafale(ecoute, rechercheArticle, surArticle, surNonTrouve, codeScan)
        } else {
            // The unknown code stays in codeScan so that appliqueNombreCible can attach it to the
            // new article. surNonTrouve gets an empty string, not the code.
            codeScan.value = code
            surNonTrouve("")
        }
    }
}

/** Cible du pavé : quantité, prix, remise ou nouvel article ; elle pilote l'action appliquée à la validation. */
private fun lireCibleNombre(cibleNombre: MutableState<CibleNombre?>): CibleNombre? = cibleNombre.value

private fun isEtatA(etatA: MutableState<Boolean>) = etatA.value
private fun setEtatA(etatA: MutableState<Boolean>, v: Boolean) { etatA.value = v }
private fun isEtatB(etatB: MutableState<Boolean>) = etatB.value
private fun setEtatB(etatB: MutableState<Boolean>, v: Boolean) { etatB.value = v }
private fun isEtatC(etatC: MutableState<Boolean>) = etatC.value
private fun setEtatC(etatC: MutableState<Boolean>, v: Boolean) { etatC.value = v }
private fun lireNomSaisi(nomSaisi: MutableState<String?>): String? = nomSaisi.value
private fun isEtatD(etatD: MutableState<Boolean>) = etatD.value
private fun setEtatD(etatD: MutableState<Boolean>, v: Boolean) { etatD.value = v }
private fun isEtatE(etatE: MutableState<Boolean>) = etatE.value
private fun setEtatE(etatE: MutableState<Boolean>, v: Boolean) { etatE.value = v }
private fun isEtatF(etatF: MutableState<Boolean>) = etatF.value
private fun setEtatF(etatF: MutableState<Boolean>, v: Boolean) { etatF.value = v }

/** Remise en pourcentage (faux = montant fixe). */
private fun isRemisePourcent(remisePct: MutableState<Boolean>) = remisePct.value
private fun setRemisePourcent(remisePct: MutableState<Boolean>, v: Boolean) { remisePct.value = v }
private fun appelIndexQuantite(function: (Int) -> Unit, l: Int) { function(l) }

private fun appelIndexPrix(function: (Int) -> Unit, lInt: Int) { function(lInt) }
/**
 * etatB is reset before the callback runs, so the callback sees it as false.
 */
private fun reinitialiseEtAppelle(function: () -> Unit, etatB: MutableState<Boolean>) {
    setEtatB(etatB, false)
    function()
}

/** Résumé live sous le pavé remise : « X % = montant » (si %) + « Total après remise ». */
private fun remiseResume(vente: DraftVente, devise: Devise, remisePct: MutableState<Boolean>, l: Long): String {
    // In percent mode, l is a percentage and is converted to an amount from the subtotal.
    // Otherwise l is already the amount.
    val montant = if (isRemisePourcent(remisePct)) remiseDepuisPourcent(vente.sousTotal, l.toInt()) else l
    return buildString {
        if (isRemisePourcent(remisePct)) append("$l % = ${formatMontant(montant, devise)} · ")
        // This clamps at zero: a fixed discount of 7000 on a subtotal of 5000 shows 0, not -2000.
        append("Total après remise : ${formatMontant((vente.sousTotal - montant).coerceAtLeast(0L), devise)}")
    }
}

/** Bascule F / % de la remise. */
@Composable
private fun SelecteurRemise(remisePct: MutableState<Boolean>) {
    Row(Modifier, horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
        // remember is keyed on remisePct, so each toggle lambda keeps the same instance across
        // recompositions until the state object changes.
        BasculeRemise("F", !isRemisePourcent(remisePct), remember(remisePct) { { setRemisePourcent(remisePct, false) } })
        Spacer(Modifier.width(8.dp))
        BasculeRemise("%", isRemisePourcent(remisePct), remember(remisePct) { { setRemisePourcent(remisePct, true) } })
    }
}

private fun appliqueNombreCible(
    cible: CibleNombre, function: (Int, Int) -> Unit, function1: (Int, Long) -> Unit,
    function2: (Int) -> Unit, function3: (Long) -> Unit, function4: (String, Long, Boolean, String?) -> Unit, remisePct: MutableState<Boolean>,
    codeScan: MutableState<String?>, cibleNombre: MutableState<CibleNombre?>, l: Long, boolean: Boolean,
) {
    // Quantity and percentage values are narrowed with toInt, so inputs beyond the Int range wrap.
    when (cible) {
        is CibleNombre.Quantite -> function(cible.index, l.toInt())
        is CibleNombre.Prix -> function1(cible.index, l)
        CibleNombre.Remise -> {
            if (isRemisePourcent(remisePct)) {
                function2(l.toInt())
            } else {
                function3(l)
            }
        }
        is CibleNombre.NouvelArticle -> {
            // Le code scanné accompagne le nouvel article
            function4(cible.nom, l, boolean, lireCodeScan(codeScan))
            // The code is cleared once it is used, so the next new article does not reuse it.
            codeScan.value = null // on consomme/efface le code après l'avoir utilisé !
        }
    }
    // The target is reset whatever branch ran, so the pad closes after every validation.
    setCibleNombre(cibleNombre, null)
}

/**
 * The result is passed on before dialog C is closed, and function1 runs last.
 */
private fun confirmeDialogueA(function: (String?, String?) -> Unit, function1: () -> Unit, etatC: MutableState<Boolean>, paye: String?, reference: String?) {
    function(paye, reference)
    setEtatC(etatC, false)
    function1()
}

private fun annuleDialogueC(function: () -> Unit, etatC: MutableState<Boolean>) {
    setEtatC(etatC, false)
    function()
}

/**
 * The name and phone are passed on before the entered name is cleared, and function1 runs last.
 */
private fun confirmeNomTel(function: (String, String?) -> Unit, function1: () -> Unit, nomSaisi: MutableState<String?>, nom: String, tel: String) {
    function(nom, tel)
    setNomSaisi(nomSaisi, null)
    function1()
}

private fun annuleNomSaisi(function: () -> Unit, nomSaisi: MutableState<String?>) {
    setNomSaisi(nomSaisi, null)
    function()
}
