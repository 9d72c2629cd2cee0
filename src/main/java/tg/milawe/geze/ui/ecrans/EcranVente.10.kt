package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tg.milawe.geze.domain.Devise
import tg.milawe.geze.ui.ClientVente
import tg.milawe.geze.ui.composants.Badge
import tg.milawe.geze.ui.composants.IcCoche
import tg.milawe.geze.ui.composants.IcPersonne
import tg.milawe.geze.ui.composants.IcPlus
import tg.milawe.geze.ui.formatMontant
import tg.milawe.geze.ui.theme.GezeColors

/**
 * Client picker sheet body. A null clientId means a cash sale, so exactly one of "Comptant" or the
 * row whose id equals clientId is highlighted.
 */
@Composable
private fun ColumnScope.feuilleClientContenu(
    colors: GezeColors,
    choisir: (String?, ClientVente?) -> Unit,
    estConnecte: Boolean,
    aDouteux: Boolean,
    creer: (String) -> Unit,
    clients: List<ClientVente>,
    saisie: MutableState<String>,
    clientId: String?,
    devise: Devise,
) {
    // Delegates to the caller's state, so typed text outlives this composition and ajouterClient
    // works on the same value the field shows.
    var nom by saisie
    // corps scrollable MAIS hissé au-dessus du clavier (imePadding)
    Column(
        Modifier.padding(horizontal = 20.dp).padding(bottom = 28.dp)
            .verticalScroll(rememberScrollState()).imePadding(),
    ) {
        Text("Client", color = colors.encre, fontSize = 19.sp, fontWeight = FontWeight.Bold,
            fontFamily = FontFamily.Serif, modifier = Modifier.padding(bottom = 12.dp))
        Box(
            modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(colors.fond)
                .border(1.dp, colors.ligne, RoundedCornerShape(12.dp))
                .padding(horizontal = 14.dp, vertical = 13.dp),
        ) {
            BasicTextField(value = nom, onValueChange = { nom = it }, singleLine = true,
                textStyle = TextStyle(color = colors.encre, fontSize = 15.sp), cursorBrush = SolidColor(colors.or),
                modifier = Modifier.fillMaxWidth())
            // Placeholder overlays the field only while the text is truly empty; a name of spaces
            // already hides it.
            if (nom.isEmpty()) Text("Nom du client…", color = colors.attenue, fontSize = 15.sp)
        }
        Spacer(Modifier.height(6.dp))

        // Choosing "Comptant" passes null for both id and client, which is also what marks it
        // selected.
        Row(
            modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp))
                .clickable(onClickLabel = "Choisir la personne") { choisir(null, null) }
                .padding(horizontal = 4.dp, vertical = 11.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IcPersonne(Modifier.size(20.dp), if (clientId == null) colors.or else colors.attenue)
            Spacer(Modifier.width(10.dp))
            Column(Modifier.weight(1f)) {
                Text("Comptant", color = colors.encre, fontSize = 15.sp,
                    fontWeight = if (clientId == null) FontWeight.Bold else FontWeight.Normal)
                Text("Aucun client enregistré", color = colors.attenue, fontSize = 11.sp)
            }
            if (clientId == null) IcCoche(Modifier.size(16.dp), colors.or)
        }
        // Propose d'ajouter le nom saisi comme nouveau client
        if (estConnecte && aDouteux) {
            Row(
                modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp))
                    .border(1.dp, colors.or, RoundedCornerShape(12.dp))
                    .clickable(onClickLabel = "Ajouter") { ajouterClient(creer, saisie) }
                    .padding(horizontal = 12.dp, vertical = 10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                IcPlus(Modifier.size(18.dp), colors.or)
                Spacer(Modifier.width(10.dp))
                Column {
                    // The label trims the name while the field keeps the raw text, so "  Ama "
                    // shows as « Ama ».
                    Text("Nouveau : « ${nom.trim()} »", color = colors.or, fontSize = 14.sp,
                        fontWeight = FontWeight.SemiBold)
                    Text("Demande le numéro WhatsApp", color = colors.attenue, fontSize = 11.sp)
                }
            }
        }
        // Rows follow the list order as given; if two clients share an id matching clientId, both
        // are highlighted.
        clients.forEach { c ->
            val actif = c.id == clientId
            Row(
                modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp))
                    .clickable(onClickLabel = "Choisir la personne") { choisirVente(choisir, c) }
                    .padding(horizontal = 4.dp, vertical = 11.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                IcPersonne(Modifier.size(20.dp), if (actif) colors.or else colors.attenue)
                Spacer(Modifier.width(10.dp))
                Column(Modifier.weight(1f)) {
                    Text(c.nom, color = colors.encre, fontSize = 15.sp,
                        fontWeight = if (actif) FontWeight.Bold else FontWeight.Normal)
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // A null phone still yields a row, with a fallback label instead of a
                        // number.
                        Text(c.telephone ?: "Pas de numéro", color = colors.attenue, fontSize = 11.sp)
                        // Only a strictly positive debt shows; zero or negative amounts show
                        // neither the text nor the badge.
                        if (c.doit > 0L) {
                            // Tabular figures keep digits the same width so amounts line up across
                            // rows.
                            Text(" · doit déjà ${formatMontant(c.doit, devise)}", color = colors.sortie,
                                fontSize = 11.sp, fontWeight = FontWeight.SemiBold,
                                style = TextStyle(fontFeatureSettings = "tnum"))
                        }
                    }
                }
                if (c.doit > 0L) { Badge("CRÉDIT", colors.sortie); Spacer(Modifier.width(8.dp)) }
                if (actif) IcCoche(Modifier.size(16.dp), colors.or)
            }
        }
        Text(
            "Le client sert à trois choses : envoyer le reçu, porter le crédit s'il ne paie pas tout, et être relancé à l'échéance.",
            color = colors.attenue, fontSize = 11.sp, lineHeight = 16.sp,
            modifier = Modifier.padding(top = 10.dp),
        )
    }
}
