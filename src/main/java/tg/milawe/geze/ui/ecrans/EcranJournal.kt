package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tg.milawe.geze.domain.Devise
import tg.milawe.geze.domain.FiltreJournal
import tg.milawe.geze.domain.GenreAction
import tg.milawe.geze.domain.Journal
import tg.milawe.geze.domain.TonJournal
import tg.milawe.geze.domain.ValeurJournal
import tg.milawe.geze.ui.GezeViewModel
import tg.milawe.geze.ui.composants.Bandeau
import tg.milawe.geze.ui.composants.Chip
import tg.milawe.geze.ui.composants.EnteteSimple
import tg.milawe.geze.ui.formatMontant
import tg.milawe.geze.ui.libelleDateHeure
import tg.milawe.geze.ui.theme.GezeColors
import tg.milawe.geze.ui.theme.GezeTheme

/**
 * Le journal : qui a fait quoi, du plus récent au plus ancien. On le resserre sur un auteur
 * (tout le monde, le patron, ou une personne de l'équipe) et sur un genre d'action.
 */
@Composable
fun EcranJournal(vm: GezeViewModel, surRetour: () -> Unit) {
    val c = GezeTheme.couleurs
    val etat by vm.journal.collectAsState()
    // The filters live only in remember: leaving the page resets them.
    var filtre by remember { mutableStateOf<FiltreJournal>(FiltreJournal.Tous) }
    var genre by remember { mutableStateOf<GenreAction?>(null) }

    val noms = etat.equipe.associate { it.id to it.nom }
    val parAuteur = Journal.filtrer(etat.lignes, filtre)
    val recap = Journal.recap(parAuteur)
    val lignes = Journal.parGenre(parAuteur, genre)

    Column(Modifier.fillMaxSize().background(c.fond).navigationBarsPadding()) {
        Bandeau {
            EnteteSimple(
                "Journal",
                if (etat.parking) "Les entrées et sorties, et qui les a faites" else "Qui a fait quoi, et quand",
                surRetour,
            )
        }
        // Auteurs : tout le monde, le patron, puis chaque personne de l'équipe.
        Row(
            Modifier.fillMaxWidth().horizontalScroll(rememberScrollState())
                .padding(horizontal = 16.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(7.dp),
        ) {
            Chip("Tout le monde", filtre == FiltreJournal.Tous) {
                filtre = FiltreJournal.Tous
            }
            Chip(Journal.PATRON, filtre == FiltreJournal.LePatron) { filtre = FiltreJournal.LePatron }
            etat.equipe.forEach { op ->
                Chip(op.nom, filtre == FiltreJournal.Une(op.id)) { filtre = FiltreJournal.Une(op.id) }
            }
        }
        // Genres présents, avec leur nombre ; toucher le genre choisi le relâche.
        if (recap.isNotEmpty()) {
            Row(
                Modifier.fillMaxWidth().horizontalScroll(rememberScrollState())
                    .padding(horizontal = 16.dp).padding(bottom = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(7.dp),
            ) {
                recap.forEach { compte ->
                    Chip("${compte.genre.libelle} · ${compte.nombre}", genre == compte.genre) {
                        genre = if (genre == compte.genre) null else compte.genre
                    }
                }
            }
        }
        if (lignes.isEmpty()) {
            Text(
                "Rien au journal pour l'instant.",
                modifier = Modifier.fillMaxWidth().padding(vertical = 40.dp, horizontal = 24.dp),
                color = c.attenue, fontSize = 13.sp, textAlign = TextAlign.Center,
            )
        } else {
            LazyColumn(
                Modifier.fillMaxSize(),
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 4.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                items(lignes) { action ->
                    val texte = Journal.texteDe(action, noms)
                    Row(
                        Modifier.fillMaxWidth().background(c.surface, RoundedCornerShape(12.dp))
                            .padding(horizontal = 12.dp, vertical = 10.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Column(Modifier.weight(1f)) {
                            Text(texte.titre, color = c.encre, fontSize = 14.sp, fontWeight = FontWeight.SemiBold,
                                maxLines = 2, overflow = TextOverflow.Ellipsis)
                            Text("${texte.qui} · ${libelleDateHeure(action.quand)}", color = c.attenue, fontSize = 11.5.sp)
                        }
                        Spacer(Modifier.width(10.dp))
                        ValeurDeLigne(texte.valeur, etat.devise, c)
                    }
                }
            }
        }
    }
}

/** La valeur d'une ligne : une somme signée, un mot, ou des unités de stock. */
@Composable
private fun ValeurDeLigne(valeur: ValeurJournal, devise: Devise, c: GezeColors) {
    val (texte, couleur) = when (valeur) {
        is ValeurJournal.Argent -> valeur.prefixe + formatMontant(valeur.minor, devise) to teinte(valeur.ton, c)
        is ValeurJournal.Mot -> valeur.texte to teinte(valeur.ton, c)
        is ValeurJournal.Unites ->
            (if (valeur.ecart > 0) "+${valeur.ecart}" else "${valeur.ecart}") to
                (if (valeur.ecart < 0) c.sortie else c.entree)
    }
    Text(texte, color = couleur, fontSize = 14.sp, fontWeight = FontWeight.Bold, maxLines = 1)
}

private fun teinte(ton: TonJournal, c: GezeColors): Color = when (ton) {
    TonJournal.ACCENT -> c.or
    TonJournal.ENTREE -> c.entree
    TonJournal.SORTIE -> c.sortie
    TonJournal.ATTENUE -> c.attenue
}
