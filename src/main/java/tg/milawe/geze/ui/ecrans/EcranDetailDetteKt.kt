package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tg.milawe.geze.domain.SensDette
import tg.milawe.geze.ui.DetailDetteEtat
import tg.milawe.geze.ui.DettesEtat
import tg.milawe.geze.ui.LigneDette
import tg.milawe.geze.ui.VueDettes
import tg.milawe.geze.ui.composants.BadgeCompte
import tg.milawe.geze.ui.composants.Badge
import tg.milawe.geze.ui.composants.BarreProgression
import tg.milawe.geze.ui.composants.MasqueFentes
import tg.milawe.geze.ui.composants.masquerAuxLecteurs
import tg.milawe.geze.ui.fentesPour
import tg.milawe.geze.ui.formatMontant
import tg.milawe.geze.ui.libelleDate
import tg.milawe.geze.ui.theme.GezeTheme
import tg.milawe.geze.ui.theme.Marque

/*
 * Détail d'une dette.
 */

/** Chiffres à largeur fixe (« tnum ») pour les montants. */
private val CHIFFRES_TAB = TextStyle(fontFeatureSettings = "tnum")

/** La carte sombre résumant la dette : sens, personne, reste à régler, progression et échéance. */
@Composable
private fun CarteFonceeDette(etat: DetailDetteEtat) {
    val c = GezeTheme.couleurs
    val ligne = etat.ligne
    // This direction flag picks the heading, the overpayment verb, the progress bar colour and the
    // date wording.
    val estDuMoi = ligne.dette.sens == SensDette.ON_ME_DOIT

    val ivoire = Marque.Ivoire
    val forme = RoundedCornerShape(22.dp)
    // Only the dark theme gets the border. The light theme relies on the ink background alone.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(forme)
            .background(if (c.sombre) Color(0xFF2E281F) else Marque.Encre)
            .then(
                if (c.sombre) Modifier.border(1.dp, Color(0x59D8B45E), forme) else Modifier
            )
            .padding(horizontal = 18.dp, vertical = 16.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = if (estDuMoi) "On me doit" else "Je dois",
                color = ivoire.copy(alpha = 0.7f),
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = 1.2.sp,
            )
            // The account badge appears only when the debt has an account name.
            ligne.compteNom?.let { compte ->
                BadgeCompte(
                    compte,
                    couleurFond = c.carteAttenue,
                    couleurTexte = c.carteLigne,
                )
            }
        }
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = VueDettes.nom(ligne),
                color = ivoire,
                fontSize = 22.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = FontFamily.Serif,
            )
            if (ligne.enRetard) {
                Badge("EN RETARD", couleur = ALERTE_TERRE, terre = true)
            }
        }
        // En défaut, le montant affiché est ce qu'il reste à régler ; le
        // trop-perçu d'une dette soldée est signalé à part.
        Text(
            text = if (ligne.soldee) "SOLDÉE" else "RESTE À RÉGLER",
            modifier = Modifier.padding(top = 6.dp),
            color = Color(0xFFD8B45E),
            fontSize = 11.5.sp,
            fontWeight = FontWeight.Bold,
            letterSpacing = 1.6.sp,
        )
        // The settled check comes before the mask check, so a settled debt shows "Soldée" even
        // when amounts are masked, since there is no amount left to hide.
        if (ligne.soldee) {
            // Une dette soldée n'affiche plus de montant.
            Text(
                text = "Soldée",
                color = ivoire,
                fontSize = 32.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = FontFamily.Serif,
            )
        } else if (etat.masque) {
            // The slot count comes from the remaining amount and the currency. The mask is also
            // hidden from screen readers, so nothing is read aloud for it.
            MasqueFentes(
                couleur = ivoire,
                hauteur = 26.dp,
                nombreFentes = fentesPour(ligne.restant, etat.devise),
                modifier = Modifier.masquerAuxLecteurs(true),
            )
        } else {
            Text(
                text = formatMontant(ligne.restant, etat.devise),
                color = ivoire,
                fontSize = 32.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = FontFamily.Serif,
                lineHeight = 36.sp,
                style = CHIFFRES_TAB,
            )
        }
        // The overpayment line needs three things: the debt is settled, there is a positive
        // surplus and amounts are not masked. Otherwise masking would still leak an amount here.
        if (ligne.soldee && ligne.tropPercu > 0 && !etat.masque) {
            // Ce qui a été payé au-delà du montant dû.
            Text(
                text = (if (estDuMoi) "Reçu " else "Rendu ") +
                    "${formatMontant(ligne.tropPercu, etat.devise)} de trop",
                color = c.carteSortie,
                fontSize = 12.5.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }

        BarreProgression(
            progression = partDette(ligne),
            couleur = if (estDuMoi) c.carteEntree else c.carteSortie,
            couleurFond = ivoire.copy(alpha = 0.14f),
            modifier = Modifier.padding(top = 4.dp),
        )

        // When masked, the settlement breakdown and the percentage are dropped, but the progress
        // bar above stays visible.
        if (!etat.masque) {
            // Le détail des réglages et l'avancement en pourcentage ; l'état
            // passé à regleDette ne reprend que la devise.
            Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.Start) {
                Text(
                    text = regleDette(ligne, DettesEtat(devise = etat.devise)),
                    modifier = Modifier.weight(1f),
                    color = ivoire.copy(alpha = 0.8f),
                    fontSize = 12.5.sp,
                )
                // toInt truncates, so 0.456 gives "45 %" and 0.999 gives "99 %". The label reads
                // "100 %" only when partDette returns 1 or more.
                Text(
                    text = "${(partDette(ligne) * 100).toInt()} %",
                    color = ivoire.copy(alpha = 0.8f),
                    fontSize = 12.5.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
        }
        // L'échéance est celle de la dette.
        val echeance = ligne.dette.echeanceMillis
        // The null case is checked first, so libelleDate is only ever called with a date. The
        // overdue wording applies only when a due date exists.
        val libelleEcheance = when {
            echeance == null -> "Sans échéance"
            ligne.enRetard -> "Échéance passée : ${libelleDate(echeance)}"
            else -> "Échéance : ${libelleDate(echeance)}"
        }
        // When etat.vente is set, "Depuis le" replaces the lent/borrowed wording whatever the
        // debt's direction.
        Text(
            text = "$libelleEcheance · " +
                (if (etat.vente != null) "Depuis le "
                else if (estDuMoi) "Prêtée le " else "Empruntée le ") +
                libelleDate(ligne.dette.dateMillis),
            modifier = Modifier.padding(top = 4.dp),
            color = ivoire.copy(alpha = 0.8f),
            fontSize = 13.sp,
            lineHeight = 18.sp,
        )
        // A blank reason, or one equal to personneNom, is dropped and nothing is shown.
        val motif = ligne.dette.motif
            ?.takeIf { it.isNotBlank() && it != ligne.personneNom }
        if (motif != null) {
            Text(
                text = motif,
                color = ivoire.copy(alpha = 0.65f),
                fontSize = 13.sp,
            )
        }
    }
}
