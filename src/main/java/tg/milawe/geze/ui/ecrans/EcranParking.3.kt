package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tg.milawe.geze.domain.Devise
import tg.milawe.geze.domain.Passage
import tg.milawe.geze.domain.Tarifs
import tg.milawe.geze.domain.TypeEngin
import tg.milawe.geze.domain.Ventes
import tg.milawe.geze.ui.formatMontant
import tg.milawe.geze.ui.theme.GezeColors
import tg.milawe.geze.ui.theme.GezeTheme

/**
 * Une ligne du parking : numero, heure, temps passe dedans et montant encaisse.
 * Un clic retient l'identifiant du passage dans [route].
 */
@Composable
private fun PassageLigne(
    c: GezeColors,
    r: Passage,
    typeEngins: Map<String, TypeEngin>,
    coupure: Long,
    devise: Devise,
    selection: Set<String>,
    route: MutableState<String>,
) {
    // Null when the type id is absent from the map.
    val engin = typeEngins[r.typeEnginId]
    // Both the shown time and the elapsed duration are taken at coupure, not at the current time.
    val titre = "${Ventes.numeroTexte(r.numero, r.prefixe)} · ${momentPk(coupure)} · " +
            "${Tarifs.duree(r.entreeMillis, coupure).texte()} dedans"
    // A ticket marked sansPayer always shows "sans payer", even if it holds an amount. A null
    // amount counts as 0 and shows a dash.
    val detail = when {
        r.sansPayer -> "sans payer"
        (r.montant ?: 0L) > 0L -> "+${formatMontant(r.montant ?: 0, devise)}"
        else -> "—"
    }
    Box(Modifier.fillMaxWidth().background(c.surface)) {
        // Cashable only under the same rule that shows "+montant": a positive amount on a ticket
        // not marked sansPayer.
        LignePassagePk(
            passage = r,
            engin = engin,
            titre = titre,
            detail = detail,
            compte = false,
            encaissable = (r.montant ?: 0L) > 0L && !r.sansPayer,
            selection = selection,
            onClick = { route.value = r.id },
        )
    }
}

/** Texte de confirmation avant la suppression d'un ticket. */
fun questionTicketPk(
    p: Passage,
    type: TypeEngin?,
    montantTexte: String?,
): String {
    val ticket = Ventes.numeroTexte(p.numero, p.prefixe)
    val nom = type?.nom ?: "Engin"
    // With no amount text, the question ends without the cash warning.
    val fin = if (montantTexte == null) "" else "\n\nL'encaissement de $montantTexte part avec."
    return "Supprimer le ticket $ticket ?\n$nom · ${p.plaque}$fin\n\n" +
            "Le ticket ne revient pas."
}

@Composable
fun GrosBoutonPk(texte: String, fond: Color, modifier: Modifier = Modifier, surClic: () -> Unit) {
    val c = GezeTheme.couleurs
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(18.dp))
            .background(fond)
            .clickable(onClickLabel = texte, onClick = { surClic() })
            .padding(vertical = 22.dp),
        contentAlignment = Alignment.Center,
    ) {
        // The label uses the theme background colour to stand out against the fill.
        Text(texte, color = c.fond, fontSize = 18.sp, fontWeight = FontWeight.Bold)
    }
}
