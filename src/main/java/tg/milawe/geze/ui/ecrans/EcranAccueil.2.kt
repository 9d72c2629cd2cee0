package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.time.LocalDate
import java.util.Locale
import tg.milawe.geze.domain.Activite
import tg.milawe.geze.domain.Essai
import tg.milawe.geze.domain.Granularite
import tg.milawe.geze.domain.TypeOperation
import tg.milawe.geze.ui.AccueilEtat
import tg.milawe.geze.ui.EpargneAccueil
import tg.milawe.geze.ui.LigneDette
import tg.milawe.geze.ui.OuEstLArgentEtat
import tg.milawe.geze.ui.composants.BanniereAlerte
import tg.milawe.geze.ui.composants.CarrouselPub
import tg.milawe.geze.ui.composants.Segment
import tg.milawe.geze.ui.composants.TonAlerte
import tg.milawe.geze.ui.composants.pubsParDefaut
import tg.milawe.geze.ui.theme.GezeColors

/** Tête de la liste d'accueil : carte du solde, raccourcis, bannières,
 *  barre de période et filtre Tout / Entrées / Sorties. */
@Composable
private fun LazyItemScope.itemAccueil(
    état: AccueilEtat,
    estParking: Boolean,
    estBoutique: Boolean,
    ouEstLArgentActif: Boolean,
    onSolde: () -> Unit,
    onGranularité: (Granularite) -> Unit,
    onCaisse: () -> Unit,
    onSoldeMaison: () -> Unit,
    accueil: EpargneAccueil,
    onVenteComptant: (() -> Unit)?,
    peutVendre: Boolean,
    ouEstLArgent: OuEstLArgentEtat?,
    portesActives: Boolean,
    onStock: () -> Unit,
    onFacture: () -> Unit,
    onImprimerMois: () -> Unit,
    onMontrer: () -> Unit,
    onCloturer: () -> Unit,
    onScanner: () -> Unit,
    onFlux: () -> Unit,
    onReseau: () -> Unit,
    onClients: () -> Unit,
    onFournisseurs: () -> Unit,
    onEntreeParking: () -> Unit,
    onSortieParking: () -> Unit,
    onTarifsParking: () -> Unit,
    dette: LigneDette?,
    onEncaisser: (String) -> Unit,
    nbAVérifier: Int,
    onVoirAVérifier: () -> Unit,
    essai: Essai?,
    onPériodePrec: () -> Unit,
    onPériodeSuiv: () -> Unit,
    onChoisirPériode: (Granularite, LocalDate) -> Unit,
    nom: String,
    filtreTexte: MutableState<String>,
    filtreBanque: MutableState<TypeOperation?>,
) {
    // Parking takes precedence over boutique: if both flags are true, the card is drawn as
    // PARKING.
    CarteDuSolde(
        état,
        if (estParking) Activite.PARKING else if (estBoutique) Activite.BOUTIQUE else Activite.PERSONNEL,
        ouEstLArgentActif,
        onSolde,
        onGranularité,
        onCaisse,
        onSoldeMaison,
        accueil.total,
        accueil.porte,
    )
    // The sell button needs both boutique mode and a callback; peutVendre is passed through for
    // the button to use.
    if (estBoutique && onVenteComptant != null) {
        BoutonVendre(peutVendre, onVenteComptant)
    }
    // The monthly entries and outflows are hidden in boutique mode and whenever the balance cannot
    // be revealed.
    if (état.peutRevelerSolde && !estBoutique) {
        Row(
            Modifier.fillMaxWidth().padding(start = 16.dp, top = 10.dp, end = 16.dp),
            horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f, false) shares the width without forcing each stat to fill its half, so
            // the pair stays centred.
            StatMois("Entrées", état.entreesMois, true, état, Modifier.weight(1f, false))
            Spacer(Modifier.width(8.dp))
            StatMois("Sorties", état.sortiesMois, false, état, Modifier.weight(1f, false))
        }
    }
    if (estBoutique && ouEstLArgentActif) {
        if (ouEstLArgent != null) {
            // Only the first character of the trimmed name is kept, uppercased with Locale.ROOT so
            // the device language cannot change the letter; a blank name gives an empty string.
            // Tapping an item writes its id into filtreTexte, which filters the list below.
            OuEstLArgentAccueil(
                ouEstLArgent,
                état.devise,
                état.masque,
                nom.trim().take(1).uppercase(Locale.ROOT),
                { id: String -> filtreTexte.value = id },
            )
        }
    }
    CarrouselPub(pubsParDefaut(), Modifier.padding(top = 2.dp))
    PortesAccueil(
        estBoutique,
        portesActives,
        onStock,
        onFacture,
        onImprimerMois,
        onMontrer,
        onCloturer,
        onCaisse,
        onScanner,
        onFlux,
        onReseau,
        onClients,
        onFournisseurs,
        accueil.porte,
        estParking,
        onEntreeParking,
        onSortieParking,
        onTarifsParking,
    )
    if (dette != null) {
        BanniereRetard(dette, état, onEncaisser)
    }
    if (nbAVérifier > 0) {
        // Zero shows no banner; exactly one uses the singular text, for example 3 gives "3
        // opérations à ranger".
        BanniereAlerte(
            title = if (nbAVérifier > 1) "$nbAVérifier opérations à ranger" else "1 opération à ranger",
            sub = "Repérées dans vos SMS Moov Money / Mixx. Rien ne s'écrit sans vous.",
            cta = "Ranger", onCta = onVoirAVérifier, ton = TonAlerte.PREVIENT,
        )
    }
    // Rappel de l'essai — seulement les 10 derniers jours (décompte).
    if (essai != null && essai.reste <= 10) {
        // Also shown when reste is zero or negative, since the test is only an upper bound.
        BanniereEssai(essai)
    }
    // Rangée des objectifs d'épargne.
    RangeeEpargneAccueil(
        accueil.objectifs,
        accueil.photos,
        état.devise,
        accueil.surObjectif,
        accueil.surNouvel,
    )
    BarrePeriode(état, onPériodePrec, onPériodeSuiv, onChoisirPériode)
    // Filtre Tout / Entrées / Sorties
    Row(
        Modifier.padding(horizontal = 16.dp, vertical = 2.dp),
        horizontalArrangement = Arrangement.spacedBy(7.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Exactly one segment is selected for null, ENTREE or SORTIE.
        val toutSel = filtreBanque.value == null
        Segment("Tout", toutSel, compact = true, onClick = { filtreBanque.value = null })
        val selEntrée = filtreBanque.value == TypeOperation.ENTREE
        Segment("Entrées", selEntrée, compact = true, onClick = { filtreBanque.value = TypeOperation.ENTREE })
        val selSortie = filtreBanque.value == TypeOperation.SORTIE
        Segment("Sorties", selSortie, compact = true, onClick = { filtreBanque.value = TypeOperation.SORTIE })
    }
}

@Composable
private fun LazyItemScope.itemAucuneOperation(
    c: GezeColors,
    filtreBanque: MutableState<TypeOperation?>,
) {
    val f = filtreBanque.value
    // null means no type filter (Tout). Every type other than ENTREE falls into the SORTIE
    // message.
    val texte = when (f) {
        null -> "Aucune opération ce mois-ci.\nTouchez + pour noter la première."
        TypeOperation.ENTREE -> "Aucune entrée sur cette période."
        else -> "Aucune sortie sur cette période."
    }
    Text(
        text = texte,
        modifier = Modifier.fillMaxWidth().padding(vertical = 34.dp),
        color = c.attenue, fontSize = 13.sp, textAlign = TextAlign.Center, lineHeight = 19.sp,
    )
}
