package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tg.milawe.geze.domain.Devise
import tg.milawe.geze.domain.FichePersonne
import tg.milawe.geze.domain.Operation
import tg.milawe.geze.ui.LigneDette
import tg.milawe.geze.ui.formatMontant
import tg.milawe.geze.ui.libelleDateComplete
import tg.milawe.geze.ui.versDateLocale
import tg.milawe.geze.ui.composants.EnteteRetour
import tg.milawe.geze.ui.composants.IcBulle
import tg.milawe.geze.ui.composants.IcCrayon
import tg.milawe.geze.ui.composants.TitrePartie
import tg.milawe.geze.ui.composants.clicNomme
import tg.milawe.geze.ui.theme.GezeTheme

// Detail screen of one person: header, call and message actions, the debts,
// the money totals and the latest operations.
@Composable
private fun FicheDePersonne(
    personne: FichePersonne,
    devise: Devise,
    operations: List<Operation>,
    nomCategorie: (String) -> String,
    dettes: List<LigneDette>,
    surRetour: () -> Unit,
    surOuvrir: (String) -> Unit,
    surDette: (String) -> Unit,
    surAppeler: (String) -> Unit,
    surWhatsApp: (String) -> Unit,
    surModifier: () -> Unit,
) {
    val couleurs = GezeTheme.couleurs
    val p = personne.personne
    // A blank phone string counts as no number. That is why the label shows "Pas de numéro" and
    // the call and WhatsApp tiles are greyed out, instead of sending an empty number.
    val numero = p.telephone?.takeIf { it.isNotBlank() }
    Column(Modifier.fillMaxSize().background(couleurs.surface).systemBarsPadding()) {
        EnteteRetour("Personne", surRetour)
        // weight(1f) gives this scrolling column the height left under the back header. The header
        // stays fixed while the rest scrolls.
        Column(
            modifier = Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .padding(start = 20.dp, end = 20.dp, top = 4.dp, bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // DIRTY : identité centrée — avatar, nom serif gras.
            Column(
                modifier = Modifier.fillMaxWidth().padding(top = 4.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                AvatarInitiales(p.nom, 76.dp)
                Text(
                    text = p.nom,
                    color = couleurs.encre,
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = FontFamily.Serif,
                    textAlign = TextAlign.Center,
                    lineHeight = 30.sp,
                )
                Text(
                    text = numero ?: "Pas de numéro",
                    color = couleurs.attenue,
                    fontSize = 14.sp,
                )
            }

            // DIRTY : action bar — 3 tuiles (Appeler · WhatsApp · Modifier).
            // Tél/WhatsApp se grisent sans numéro ; Modifier reste actif pour
            // RENSEIGNER le numéro directement depuis la fiche.
            Row(
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Even with the tile active, the callback only runs through numero?.let, so
                // surAppeler and surWhatsApp never receive null or a blank string.
                ActionFiche("Appeler", actif = numero != null, Modifier.weight(1f),
                    { IconeTelephone(couleurs.encre) }, { numero?.let(surAppeler) })
                ActionFiche("WhatsApp", actif = numero != null, Modifier.weight(1f),
                    { IcBulle(Modifier.size(20.dp), couleurs.encre) }, { numero?.let(surWhatsApp) })
                // This tile is always active. Without a number its label becomes "Son numéro", so
                // the same surModifier entry is used to add a missing number.
                ActionFiche(
                    libelle = if (numero != null) "Modifier" else "Son numéro",
                    actif = true,
                    modifier = Modifier.weight(1f),
                    pictogramme = { IcCrayon(Modifier.size(20.dp), couleurs.encre) },
                    onClick = surModifier,
                )
            }

            // DIRTY : « ENTRE NOUS » — dettes avec cette personne.
            EntreNous(personne, devise, dettes, surDette)

            // Indicateurs : Sorti (neutre) · Entré (vert).
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // When premiereMillis is null there is no start date, so the title reads "RIEN
                // ENCORE" instead of a "DEPUIS LE …" date.
                val pre = personne.premiereMillis
                TitrePartie(
                    pre?.let { "DEPUIS LE ${libelleDateComplete(versDateLocale(it)).uppercase()}" }
                        ?: "RIEN ENCORE",
                )
                // Sorti (neutre) · Entré (vert) · Opérations (neutre) — équilibrés.
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Chiffre("Sorti", formatMontant(personne.sorti, devise), couleurs.encre, Modifier.weight(1f))
                    Chiffre("Entré", formatMontant(personne.entre, devise), couleurs.entree, Modifier.weight(1f))
                    Chiffre("Opérations", personne.nbOperations.toString(), couleurs.encre, Modifier.weight(1f))
                }
            }

            if (operations.isNotEmpty()) {
                Column {
                    TitrePartie("SES DERNIÈRES OPÉRATIONS")
                    // At most three rows are shown, in the order the list is given. This code does
                    // not sort them.
                    operations.take(3).forEach { op ->
                        LigneOperationPersonne(op, devise, nomCategorie(op.categorieId), p.nom)
                    }
                }
            }
            // This link depends on the count nbOperations, not on the operations list. It can
            // appear even when the preview section above is hidden, and the reverse.
            if (personne.nbOperations > 0) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = 52.dp)
                        .clip(RoundedCornerShape(14.dp))
                        .background(couleurs.choisi)
                        .clicNomme("Voir ses opérations dans l'Historique") { surOuvrir(p.nom) }
                        .padding(horizontal = 14.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Singular and plural are worded separately. A count of 1 gives "Voir son
                    // opération dans l'Historique", and a count of 5 gives "Voir ses 5 opérations
                    // dans l'Historique".
                    Text(
                        text = if (personne.nbOperations > 1) "Voir ses ${personne.nbOperations} opérations dans l'Historique"
                            else "Voir son opération dans l'Historique",
                        color = couleurs.encre,
                        fontSize = 14.5.sp,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.weight(1f),
                    )
                    Text("›", color = couleurs.encre, fontSize = 20.sp)
                }
            }
        }
    }
}
