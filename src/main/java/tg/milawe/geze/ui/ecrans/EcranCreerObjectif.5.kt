package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.datetime.LocalDate
import tg.milawe.geze.domain.Devise
import tg.milawe.geze.domain.Epargne
import tg.milawe.geze.domain.Rythme
import tg.milawe.geze.ui.BrouillonObjectif
import tg.milawe.geze.ui.formatMontant
import tg.milawe.geze.ui.TextesEpargne
import tg.milawe.geze.ui.composants.ListeDeroulante
import tg.milawe.geze.ui.composants.OptionDeroulante
import tg.milawe.geze.ui.theme.GezeTheme

/**
 * Rhythm picker. Its entries depend on whether a plan can be computed for the draft goal.
 */
@Composable
private fun ListeRythme(
    objectif: BrouillonObjectif,
    date: LocalDate,
    devise: Devise,
    surChoix: (Rythme) -> Unit,
) {
    val arrivee = objectif.quand.fin(date, objectif.date)
    val reste = objectif.cible - objectif.deja
    // Plans need an end date and something still to save. A goal already met or exceeded (reste ≤
    // 0) gets no plans.
    val plans = if (arrivee != null && reste > 0L) {
        Epargne.quatrePlans(reste, date, arrivee)
    } else {
        emptyList()
    }
    // In reverse mode, or with no plans, every rhythm is offered without amounts, so a rhythm can
    // still be chosen.
    val options = if (objectif.planALEnvers || plans.isEmpty()) {
        // Sans plans calculés, chaque rythme est proposé avec son seul libellé court.
        Rythme.entries.map { r -> OptionDeroulante(r, TextesEpargne.nomRythme(r), court(r)) }
    } else {
        // Only the rhythms that quatrePlans returned are listed, each with its amount and number
        // of payments.
        plans.map { p ->
            OptionDeroulante(
                valeur = p.rythme,
                libelle = TextesEpargne.nomRythme(p.rythme),
                detail =
                    "${formatMontant(p.montant, devise)} ${court(p.rythme)} · " +
                        TextesEpargne.fois(p.rythme, p.versements),
            )
        }
    }
    ListeDeroulante(
        options = options,
        selection = objectif.rythme,
        surChoix = surChoix,
        placeholder = "À quel rythme ?",
    )
}

/** Le fond foncé de la carte de résultat, selon que le thème est sombre ou clair. */
@Composable
private fun fondFonce(): Color =
    if (GezeTheme.couleurs.sombre) Color(0xFF2E281F) else Color(0xFF241D12)

@Composable
private fun CarteResultat(
    objectif: BrouillonObjectif,
    date: LocalDate,
    devise: Devise,
) {
    val couleurs = GezeTheme.couleurs
    val reste = objectif.cible - objectif.deja
    // Both branches produce the same three texts: the headline date, the amount line and the
    // detail line.
    val (jour, montant, detail) =
        if (objectif.planALEnvers) {
            // In reverse mode the date is derived from the fixed amount per payment. When aLEnvers
            // yields no result, this early return leaves the card out entirely.
            val arrivee = Epargne.aLEnvers(reste, objectif.rythme, date, objectif.envers) ?: return
            Triple(
                arrivee.date,
                "en ${TextesEpargne.fois(objectif.rythme, arrivee.versements)}",
                "à ${formatMontant(objectif.envers, devise)} ${court(objectif.rythme)} : " +
                    "le dernier versement tombe ce jour-là.",
            )
        } else {
            // Either a missing end date or no feasible plan returns early, so the card only shows
            // when both exist.
            val arrivee = objectif.quand.fin(date, objectif.date) ?: return
            val plan = Epargne.plan(reste, objectif.rythme, date, arrivee) ?: return
            Triple(
                arrivee,
                "${formatMontant(plan.montant, devise)} ${court(objectif.rythme)}",
                "${TextesEpargne.fois(objectif.rythme, plan.versements)} · le dernier, " +
                    "${formatMontant(plan.dernier, devise)}, le ${TextesEpargne.jourMoisAnnee(plan.arrivee)}.",
            )
        }
    // The border colour is transparent in the light theme, so the outline only shows on dark
    // backgrounds.
    Column(
        modifier =
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(20.dp))
                .background(fondFonce())
                .border(
                    1.dp,
                    if (couleurs.sombre) Color(0x59D8B45E) else Color.Transparent,
                    RoundedCornerShape(20.dp),
                )
                .padding(horizontal = 20.dp, vertical = 18.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Text(
            text = "TU Y SERAS LE",
            color = Color(0xFFD8B45E),
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
            letterSpacing = 1.4.sp,
        )
        Text(
            text = TextesEpargne.jourMoisAnnee(jour),
            color = Color(0xFFF6F0E2),
            fontSize = 28.sp,
            fontFamily = FontFamily.Serif,
            fontWeight = FontWeight.Bold,
            lineHeight = 34.sp,
        )
        Text(
            text = montant,
            color = Color(0xFFE9CF8E),
            fontSize = 16.5.sp,
            fontWeight = FontWeight.Bold,
            lineHeight = 22.sp,
        )
        Text(
            text = detail,
            color = Color(0xFFCFC4AB),
            fontSize = 13.sp,
            lineHeight = 18.sp,
            modifier = Modifier.padding(top = 2.dp),
        )
    }
}
