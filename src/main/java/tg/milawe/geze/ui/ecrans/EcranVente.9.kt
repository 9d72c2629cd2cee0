package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tg.milawe.geze.domain.Devise
import tg.milawe.geze.domain.Normalisation
import tg.milawe.geze.ui.ClientVente
import tg.milawe.geze.ui.composants.IcCoche
import tg.milawe.geze.ui.composants.IcPlus
import tg.milawe.geze.ui.theme.GezeTheme

/**
 * This forwards the value together with the flag's current state, read at the moment of the click.
 */
private fun paveNombreClic(onValeur: (Long, Boolean) -> Unit, valeur: Long, state: MutableState<Boolean>) {
    onValeur(valeur, state.value)
}

/**
 * Case à cocher suivie d'un titre et d'un sous-titre ; toute la rangée est cliquable.
 */
@Composable
private fun CaseACocher(
    coche: Boolean,
    titre: String,
    sousTitre: String,
    modifier: Modifier = Modifier,
    surClic: () -> Unit,
) {
    val couleurs = GezeTheme.couleurs
    Row(
        modifier
            .fillMaxWidth()
            // Zone tactile sur toute la rangée, et non la seule case.
            .clip(RoundedCornerShape(10.dp))
            .clickable(onClick = { surClic() })
            .padding(vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            Modifier
                .size(22.dp)
                .clip(RoundedCornerShape(7.dp))
                .background(if (coche) couleurs.or else Color.Transparent)
                .border(1.dp, if (coche) couleurs.or else couleurs.ligne, RoundedCornerShape(7.dp)),
            contentAlignment = Alignment.Center,
        ) {
            // En thème sombre, la coche reprend la couleur du fond ; sinon elle est blanche.
            if (coche) {
                IcCoche(
                    Modifier.size(13.dp),
                    if (couleurs.sombre) couleurs.fond else Color.White,
                )
            }
        }
        Spacer(Modifier.width(10.dp))
        Column {
            Text(
                titre, color = couleurs.encre, fontSize = 14.sp, fontWeight = FontWeight.SemiBold,
            )
            Text(
                sousTitre, color = couleurs.attenue, fontSize = 11.sp,
            )
        }
    }
}

/**
 * Fenêtre coulissante pour choisir (ou créer) le client d'une vente.
 *
 * La recherche filtre sur la version normalisée du nom (cf. [Normalisation]).
 */
@Composable
private fun FeuilleClient(
    clients: List<ClientVente>,
    choisiId: String,
    devise: Devise,
    surChoix: (String, String) -> Unit,
    surNouveau: (String) -> Unit,
    peutCreer: Boolean = true,
    surFermer: () -> Unit,
) {
    val couleurs = GezeTheme.couleurs
    // Skipping the partial state makes the sheet open fully, so the search field and list are
    // visible at once.
    val etatFeuille = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    var recherche by remember { mutableStateOf("") }
    // The query and every name go through the same normalisation, so matching ignores whatever
    // that step evens out. The match is a substring test, not a prefix test.
    val normalisee = Normalisation.normaliser(recherche)
    // An empty normalised query shows every client. This also happens when the text is only
    // characters that normalisation removes.
    val filtres = if (normalisee.isEmpty()) clients
    else clients.filter { Normalisation.normaliser(it.nom).contains(normalisee) }
    // This checks the raw text, so input made only of spaces never offers creation.
    val saisieNonVide = recherche.isNotBlank()
    // Le nom se crée seulement s'il n'existe pas DÉJÀ — sinon doublon.
    val creerVisible = saisieNonVide &&
        clients.none { Normalisation.normaliser(it.nom) == normalisee }
    ModalBottomSheet(
        onDismissRequest = surFermer,
        sheetState = etatFeuille,
        containerColor = couleurs.surface,
    ) {
        // Le titre dépend de la possibilité de créer un client.
        Text(
            if (peutCreer) "Client acheteur" else "Choisir un client",
            color = couleurs.or,
            fontFamily = GezeFraunces,
            fontWeight = FontWeight.Bold,
            fontSize = 20.sp,
        )
        FusionTimeCapChamp(
            recherche,
            { recherche = it },
            if (peutCreer) "Nom du client"
            else "Rechercher un client",
        )
        if (creerVisible) {
            // Création sur place du nom saisi.
            Row(
                Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp))
                    .clickable(onClick = { surNouveau(recherche.trim()) }),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The plus icon follows the same contrast rule as the check mark: the background
                // colour in dark theme, white otherwise.
                val combiné = if (couleurs.sombre) couleurs.fond else Color.White
                Box(
                    Modifier.size(40.dp).clip(CircleShape).background(couleurs.or),
                    contentAlignment = Alignment.Center,
                ) { IcPlus(Modifier.size(16.dp), combiné) }
                Spacer(Modifier.width(10.dp))
                Column {
                    Text(
                        "Créer « ${recherche.trim()} »",
                        color = couleurs.encre, fontSize = 14.sp, fontWeight = FontWeight.SemiBold,
                    )
                    Text(
                        "Nouveau client",
                        color = couleurs.attenue, fontSize = 11.sp,
                    )
                }
            }
        }
        // The height cap keeps the list scrolling inside the sheet, while the field and creation
        // row stay in place.
        Column(
            Modifier
                .fillMaxWidth()
                .heightIn(max = 360.dp)
                .verticalScroll(rememberScrollState()),
        ) {
            // A row is marked when its id equals choisiId. If no client has that id, no row is
            // marked.
            filtres.forEach { client ->
                RangeeClient(
                    nom = client.nom,
                    detail = "Du",
                    montant = devise.formater(client.solde),
                    // La couleur suit le sens du solde : une dette en rouge, un crédit en vert,
                    // un solde nul reste neutre.
                    couleurMontant = when {
                        // A positive balance is owed by the client, matching the "Du" label, and
                        // shows in red. A negative balance shows in green.
                        client.solde > 0 -> couleurs.rouge
                        client.solde < 0 -> couleurs.ok
                        else -> couleurs.attenue
                    },
                    coche = client.id == choisiId,
                    surClic = { surChoix(client.id, client.nom) },
                )
            }
        }
    }
}
