package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tg.milawe.geze.domain.Devise
import tg.milawe.geze.domain.Ecart
import tg.milawe.geze.domain.Rythme
import tg.milawe.geze.ui.FicheObjectif
import tg.milawe.geze.ui.ReponseVersement
import tg.milawe.geze.ui.TextesEpargne
import tg.milawe.geze.ui.formatMontant
import tg.milawe.geze.ui.theme.GezeTheme

// Aperçu de l'écart, affiché avant de mettre de côté.
private fun ceQueGezeEnDira(e: Ecart, r: Rythme, devise: Devise): String = when (e) {
    // The first letter is lowercased so the period text reads on after "C'est juste : ".
    Ecart.Juste -> "C'est juste : " + TextesEpargne.periodeTenue(r).replaceFirstChar { it.lowercase() }
    is Ecart.Moins -> "Il manque ${formatMontant(e.manque, devise)} ${cetteFoisCi(r)} : tu pourras les compléter ${dIci(r, e.jusquau)}. Rien ne change sans toi."
    is Ecart.Plus ->
        if (e.arriveeApres < e.arriveeAvant)
            "Tu peux finir plus tôt, le ${TextesEpargne.jourMoisAnnee(e.arriveeApres)} — ou garder la date et baisser les prochains."
        else
            "Ton dernier versement sera plus léger — ou tu baisses les prochains."
    Ecart.Atteint -> "C'est le dernier : ton objectif sera atteint !"
}

@Composable
private fun CarteReponse(
    reponse: ReponseVersement,
    fiche: FicheObjectif,
    devise: Devise,
    choix: String?,
    surChoix: (String, Long?) -> Unit,
) {
    val c = GezeTheme.couleurs
    val o = fiche.objectif
    val ecart = reponse.ecart
    // A non-null moins (a shortfall) switches both the card background and the title to the
    // outflow ink instead of the inflow colour.
    val moins = ecart as? Ecart.Moins
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(20.dp))
            .background(if (moins != null) sortieEncre().copy(alpha = 0.10f) else c.entree.copy(alpha = 0.12f))
            .padding(horizontal = 18.dp, vertical = 16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // This must cover the same four Ecart cases as ceQueGezeEnDira, so the preview and the
        // card agree.
        val (titre, texte) = when (ecart) {
            Ecart.Juste -> {
                val serie = TextesEpargne.serie(o.rythme, fiche.situation.serie)
                // With no next payment, suite is empty and the text is only the period sentence.
                val suite = fiche.situation.prochain
                    ?.let { " Prochain : ${TextesEpargne.jourEnLettres(it.jour).replaceFirstChar { ch -> ch.lowercase() }}." }
                    ?: ""
                (if (serie != null) "C'est fait : $serie !" else "C'est fait !") to
                    "${TextesEpargne.periodeTenue(o.rythme)}$suite"
            }
            Ecart.Atteint -> "Tu as tenu !" to
                "${formatMontant(o.cible, devise)} pour «\u00a0${o.nom}\u00a0»."
            is Ecart.Moins -> "Il te manque ${formatMontant(ecart.manque, devise)} ${cetteFoisCi(o.rythme)}." to
                "Tu peux compléter ${dIci(o.rythme, ecart.jusquau)}. La série compte dès que ${formatMontant(o.montant, devise)} sont atteints, en une ou plusieurs fois. Le plan ne bouge pas tout seul."
            is Ecart.Plus -> "${formatMontant(ecart.avance, devise)} d'avance !" to
                if (ecart.arriveeApres < ecart.arriveeAvant)
                    "Tu finiras le ${TextesEpargne.jourMois(ecart.arriveeApres)} au lieu du ${TextesEpargne.jourMois(ecart.arriveeAvant)}. Ou on baisse tes prochains versements ?"
                else
                    "Ton dernier versement sera plus léger. Ou on baisse tes prochains versements ?"
        }
        Text(
            titre,
            fontSize = 18.sp,
            fontWeight = FontWeight.ExtraBold,
            color = if (moins != null) sortieEncre() else c.entree,
            lineHeight = 23.sp,
        )
        Text(texte, fontSize = 14.5.sp, color = c.encre2, lineHeight = 21.sp)

        // L'écart positif propose : finir plus tôt, OU baisser le plan.
        if (ecart is Ecart.Plus) {
            // The label shows at most the planned amount: paying 15,000 against a 10,000 plan
            // shows 10,000, since the surplus is the advance. Choosing "tot" sends no amount,
            // because the plan amount stays as it is.
            OptionApres(
                label = if (ecart.arriveeApres < ecart.arriveeAvant)
                    "Finir plus tôt : le ${TextesEpargne.jourMois(ecart.arriveeApres)}"
                else
                    "Garder ${formatMontant(reponse.montant.coerceAtMost(o.montant), devise)} et finir plus léger",
                selected = choix == "tot",
            ) { surChoix("tot", null) }
            // "bas" sends ecart.baisse as the new amount. The keys "tot" and "bas" must match what
            // the caller stores in choix; a null choix leaves neither option selected.
            OptionApres(
                label = "Baisser à ${formatMontant(ecart.baisse, devise)} ${TextesEpargne.parRythme(o.rythme)}",
                selected = choix == "bas",
            ) { surChoix("bas", ecart.baisse) }
        }
    }
}

/**
 * The first letter is lowercased because this text is always placed mid-sentence.
 */
private fun cetteFoisCi(r: Rythme): String = TextesEpargne.cettePeriode(r)
    .replaceFirstChar { it.lowercase() }
