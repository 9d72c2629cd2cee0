package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tg.milawe.geze.domain.Activite
import tg.milawe.geze.domain.Essai
import tg.milawe.geze.ui.AccueilEtat
import tg.milawe.geze.ui.LigneDette
import tg.milawe.geze.ui.composants.BanniereAlerte
import tg.milawe.geze.ui.composants.TonAlerte
import tg.milawe.geze.ui.composants.clicNomme
import tg.milawe.geze.ui.formatMontant
import tg.milawe.geze.ui.libelleDate
import tg.milawe.geze.ui.theme.GezeColors
import tg.milawe.geze.ui.theme.GezeTheme

/**
 * Couleur des disques des portes : `fond2`, mêlé de 14 % d'encre en thème sombre.
 */
fun couleurDisquePorte(c: GezeColors): Color =
    lerp(c.fond2, c.encre, if (c.sombre) 0.14f else 0.0f)

/**
 * Porte vers une action : icône dans un disque + libellé, en colonne compacte.
 * Le libellé tient sur deux lignes au plus.
 */
@Composable
private fun PorteAccueil(
    libelle: String,
    surClic: () -> Unit,
    modifier: Modifier,
    icone: @Composable () -> Unit,
) {
    val c = GezeTheme.couleurs
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(12.dp))
            .clicNomme(libelle, surClic = surClic)
            .padding(horizontal = 6.dp, vertical = 6.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The fixed 56 dp disc keeps the icons of all doors the same size and aligned.
        Box(
            Modifier
                .size(56.dp)
                .clip(CircleShape)
                // Disque opaque : fond2, mêlé d'encre en thème sombre.
                .background(couleurDisquePorte(c)),
            contentAlignment = Alignment.Center,
        ) { icone() }
        Spacer(Modifier.height(6.dp))
        // With maxLines 2 and lineHeight 13 sp, the label never grows past 2 × 13 = 26 sp tall.
        Text(
            text = libelle,
            color = c.encre2,
            fontSize = 11.sp,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center,
            lineHeight = 13.sp,
            maxLines = 2,
        )
    }
}

/** Phrase du solde d'essai : entrées pour le parking, ventes sinon. */
fun phraseEssai(essai: Essai): String {
    // Only PARKING counts entries; every other activity counts sales.
    val entrees = essai.activite == Activite.PARKING
    if (essai.reste > 0) {
        // The singular form is used only when reste is exactly 1, so 1 gives "entrée" and 3 gives
        // "entrées".
        val mot = if (entrees) { if (essai.reste > 1) "entrées" else "entrée" } else { if (essai.reste > 1) "ventes" else "vente" }
        return "Il vous reste ${essai.reste} $mot d'essai"
    }
    // A reste of zero or below gives the finished phrase, and its count of 50 is fixed text that
    // is not read from essai.
    return if (entrees) "Vos 50 entrées d'essai sont faites" else "Vos 50 ventes d'essai sont faites"
}

/** Bandeau d'alerte : solde d'essai restant, ou essai terminé. */
@Composable
private fun BanniereEssai(essai: Essai) {
    // This uses the same reste > 0 threshold as phraseEssai, so the phrase and the tone always
    // agree: PREVIENT while any trial is left, ALARME after.
    if (essai.reste > 0) {
        BanniereAlerte(
            phrase = phraseEssai(essai),
            detail = "Pour continuer après l'essai, demandez votre licence : Réglages › Mon compte. Le carnet, lui, reste gratuit.",
            ton = TonAlerte.PREVIENT,
        )
    } else {
        BanniereAlerte(
            phrase = phraseEssai(essai),
            detail = "Rien n'est perdu : tout reste là, et le carnet reste gratuit. Pour continuer, il vous faut une licence.",
            ton = TonAlerte.ALARME,
        )
    }
}

/** Bandeau d'une dette en retard, avec une action pour la régler. */
@Composable
private fun BanniereRetard(ld: LigneDette, etat: AccueilEtat, onRegler: (String) -> Unit) {
    // The name falls back from the person's name to the debt's motif, then to "Dette", so the
    // banner never shows a blank name.
    val qui = ld.personneNom ?: ld.dette.motif ?: "Dette"
    BanniereAlerte(
        phrase = "Dette en retard",
        detail = "$qui · reste ${formatMontant(ld.restant, etat.devise)} · attendu le ${ld.dette.echeanceMillis?.let { libelleDate(it) } ?: ""}",
        actionLibelle = "Régler",
        onAction = { onRegler(ld.dette.id) },
    )
}
