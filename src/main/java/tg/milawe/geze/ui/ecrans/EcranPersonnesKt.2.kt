package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tg.milawe.geze.domain.Devise
import tg.milawe.geze.domain.FichePersonne
import tg.milawe.geze.domain.SensDette
import tg.milawe.geze.ui.LigneDette
import tg.milawe.geze.ui.composants.clicNomme
import tg.milawe.geze.ui.formatMontant
import tg.milawe.geze.ui.libelleDate
import tg.milawe.geze.ui.theme.GezeTheme
import tg.milawe.geze.ui.theme.Marque

// === Couleur du bloc « ENTRE NOUS » ===
// Le bloc suit le solde agrégé : vert quand l'autre nous doit, terre quand je dois,
// neutre quand on est à jour. Ces verts/terres ne sont PAS des variables de thème :
// ce sont des teintes fixes.
private val VERT_FONCE = Color(0xFF1F5A3E)
private val TERRE_FONCE = Color(0xFF7E3524)

/**
 * ENTRE NOUS – le solde agrégé avec cette personne et la première dette de la liste.
 *
 * Le bouton transmet l'identifiant de cette dette au rappel reçu en paramètre.
 * Il n'apparaît que pour un solde non nul : « à jour » n'appelle rien.
 */
@Composable
private fun EntreNous(
    personne: FichePersonne,
    devise: Devise,
    list: List<LigneDette>,
    rappeler: (String) -> Unit,
) {
    val couleurs = GezeTheme.couleurs
    // Only an exact zero counts as settled, and any other value gets a coloured block.
    val aJour = personne.du == 0L
    // Positif = elle me doit = vert ; négatif = je lui dois = terre.
    val teinte = when {
        aJour -> couleurs.fond2
        personne.du > 0 -> VERT_FONCE
        else -> TERRE_FONCE
    }
    // Sur le bloc coloré (fond foncé), on parle ivoire ; à jour, c'est l'encre du thème.
    val ecrit = if (aJour) couleurs.encre else Marque.ivoire

    // Whichever debt comes first in the list drives the detail line and the button, so the
    // caller's ordering decides which one is shown. An empty list gives null here: the block then
    // says nothing remains and shows no button.
    val pressante = list.firstOrNull()

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(20.dp))
            .background(teinte)
            .padding(horizontal = 18.dp, vertical = 16.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Text(
            text = "ENTRE NOUS",
            color = if (aJour) couleurs.or else Marque.ivoire.copy(alpha = 0.75f),
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
            letterSpacing = 1.4.sp,
        )
        Text(
            text = when {
                aJour -> "Nous sommes à jour"
                // A negative balance is negated in the else branch, so the amount always reads as
                // positive. For example, a balance of -1500 is shown as 1500.
                personne.du > 0 -> "${personne.personne.nom} me doit ${formatMontant(personne.du, devise)}"
                else -> "Je dois ${formatMontant(-personne.du, devise)} à ${personne.personne.nom}"
            },
            color = ecrit,
            fontSize = 21.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = FontFamily.Serif,
            lineHeight = 27.sp,
        )
        Text(
            text = if (pressante == null) {
                "Rien ne reste à régler entre vous."
            } else {
                // Échéance = date à laquelle la dette doit être rendue, si elle est connue.
                val echeance = pressante.dette.echeanceMillis
                    ?.let { "à rendre le ${libelleDate(it)}" }
                    ?: "sans date de retour"
                // The count excludes the debt already shown. For example, 3 debts give " · et 2
                // autres", 2 give " · et 1 autre", and 1 adds nothing.
                val restantes = list.size - 1
                val autres = if (restantes > 0) {
                    " · et $restantes autre${if (restantes > 1) "s" else ""}"
                } else {
                    ""
                }
                // The wording follows this one debt's direction, not the sign of the aggregate
                // balance, so it can disagree with the block's colour.
                val prepositionVerbe = if (pressante.dette.sens == SensDette.ON_ME_DOIT) {
                    "Prêt du "
                } else {
                    "Prêté le "
                }
                "$prepositionVerbe${libelleDate(pressante.dette.dateMillis)} · $echeance$autres"
            },
            color = if (aJour) couleurs.encre2 else Marque.ivoire.copy(alpha = 0.82f),
            fontSize = 13.5.sp,
            lineHeight = 19.sp,
        )
        // Both checks are needed. A zero balance hides the button even when debts remain, and a
        // non-zero balance with an empty list has no debt id to pass on.
        if (!aJour && pressante != null) {
            // Quand l'autre me doit, on propose de relancer ; quand je dois, de signaler le remboursement.
            Box(
                modifier = Modifier
                    .padding(top = 4.dp)
                    .heightIn(min = 42.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(Marque.ivoire)
                    .clicNomme(
                        description = if (personne.du > 0) "Relancer" else "J'ai remboursé",
                        onClick = { rappeler(pressante.dette.id) },
                    )
                    .padding(horizontal = 16.dp),
                contentAlignment = Alignment.Center,
            ) {
                // This label and the click description use the same condition, so they always
                // match.
                Text(
                    if (personne.du > 0) "Relancer" else "J'ai remboursé",
                    color = Marque.encre,
                    fontSize = 14.5.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
        }
    }
}
