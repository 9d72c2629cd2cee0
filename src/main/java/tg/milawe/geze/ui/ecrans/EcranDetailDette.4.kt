package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tg.milawe.geze.domain.Ventes
import tg.milawe.geze.ui.DetailDetteEtat
import tg.milawe.geze.ui.LigneDette
import tg.milawe.geze.ui.ResumeVente
import tg.milawe.geze.ui.formatMontant
import tg.milawe.geze.ui.composants.BoutonClair
import tg.milawe.geze.ui.composants.EncartVente
import tg.milawe.geze.ui.composants.clicNomme
import tg.milawe.geze.ui.theme.GezeColors

// La carte de la vente n'est cliquable que si la vente peut être ouverte.
@Composable
private fun LazyItemScope.CarteVente(
    vente: ResumeVente,
    etat: DetailDetteEtat,
    peutOuvrir: (Long) -> Boolean,
    onOuvrir: (Long) -> Unit,
) {
    EncartVente(
        vente,
        etat.devise,
        if (peutOuvrir(vente.venteId)) {
            { onOuvrir(vente.venteId) }
        } else {
            null
        },
    )
}

@Composable
private fun LazyItemScope.ResteDette(
    dette: LigneDette,
    etat: DetailDetteEtat,
    gracierRemise: Boolean,
    colors: GezeColors,
    resume: ResumeVente,
    onSoldee: () -> Unit,
    gracierEtat: MutableState<Boolean>,
) {
    // Formatted once so the button label and the confirmation message always show the same amount.
    val montant = formatMontant(dette.restant, etat.devise)
    // The flag lives in the caller's state, so whoever passes it in decides how long the
    // confirmation stays open.
    var gracier by gracierEtat
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        if (!gracier) {
            BoutonClair(
                libelle = "Gracier le reste · $montant",
                activer = gracierRemise,
                onClick = { gracier = true },
            )
            // Explains why the button is disabled; shown only while gracierRemise is false.
            if (!gracierRemise) {
                Text(
                    text = "Il faut la case « Faire une remise ».",
                    fontSize = 12.sp,
                    color = colors.attenue,
                    modifier = Modifier.fillMaxWidth(),
                    textAlign = TextAlign.Center,
                )
            }
        } else {
            // Replaces the button until the user answers. Both answers clear the flag, and "yes"
            // clears it before calling onSoldee.
            Confirmation(
                message = "Les $montant restants deviennent une remise sur la " +
                    "${Ventes.libelle(resume.numero, resume.prefixe)}. " +
                    "La dette est soldée, la caisse ne bouge pas.",
                etiquetteAction = "Gracier",
                bouton = colors.encre,
                texteBouton = colors.boutonTexte,
                alerte = colors.fond2,
                texteAlerte = colors.encre,
                onOui = { gracier = false; onSoldee() },
                onNon = { gracier = false },
            )
        }
    }
}

@Composable
private fun LazyItemScope.suppressionDette(
    colors: GezeColors,
    onSupprimee: () -> Unit,
    confirmerEtat: MutableState<Boolean>,
) {
    // Caller-owned flag. A first tap only opens the confirmation; deletion happens only on "yes".
    var confirmer by confirmerEtat
    if (!confirmer) {
        Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
            // clip comes before clicNomme so the click area follows the rounded shape. heightIn
            // then keeps the target at least 44dp tall before padding is added.
            Text(
                text = "Supprimer cette dette",
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
                color = colors.sortie,
                modifier = Modifier
                    .clip(RoundedCornerShape(10.dp))
                    .clicNomme(
                        libelle = "Supprimer cette dette",
                        onClick = { confirmer = true },
                    )
                    .heightIn(min = 44.dp)
                    .padding(horizontal = 12.dp, vertical = 12.dp),
            )
        }
    } else {
        // Unlike gracier, "yes" leaves the flag set and only calls onSupprimee.
        Confirmation(
            message = "Supprimer la dette et tous ses mouvements ?",
            etiquetteAction = "Supprimer",
            bouton = Color(0xFF8E4230),
            texteBouton = Color(0xFFFFFDF6),
            alerte = colors.sortie.copy(alpha = 0.10f),
            texteAlerte = colors.sortie,
            onOui = onSupprimee,
            onNon = { confirmer = false },
        )
    }
}
