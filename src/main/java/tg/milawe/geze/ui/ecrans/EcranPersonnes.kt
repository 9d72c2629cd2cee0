package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import tg.milawe.geze.domain.Devise
import tg.milawe.geze.domain.FichePersonne
import tg.milawe.geze.domain.Operation
import tg.milawe.geze.ui.LigneDette

/** Page à l'intérieur de l'écran : liste, ajout ou modification. */
private enum class PagePersonnes { LISTE, AJOUTER, MODIFIER }

/** Les personnes : liste en grille ou liste simple, recherche, et pages Ajout/Modification/Fiche. */
@Composable
fun EcranPersonnes(
    fiches: List<FichePersonne>,
    recherche: String,
    enGrille: Boolean,
    surVue: (Boolean) -> Unit,
    surRecherche: (String) -> Unit,
    surOuvrir: (String) -> Unit,
    surRetour: () -> Unit,
    devise: Devise? = Devise.XOF,
    personneOuverte: String? = null,
    surFiche: (String?) -> Unit = {},
    operationsDe: (String) -> List<Operation> = { emptyList() },
    nomCategorie: (String?) -> String? = { null },
    dettesDe: (String) -> List<LigneDette> = { emptyList() },
    surDette: (String) -> Unit = {},
    surAppeler: (String) -> Unit = {},
    surWhatsApp: (String) -> Unit = {},
    surChoisirContact: (((nom: String, telephone: String) -> Unit) -> Unit)? = null,
    surAjouter: (nom: String, telephone: String) -> Boolean = { _, _ -> false },
    surModifier: (id: String, nom: String, telephone: String) -> Boolean = { _, _, _ -> false },
    retourArriere: @Composable (actif: Boolean, surRetourArriere: () -> Unit) -> Unit = { _, _ -> },
) {
    var page by remember { mutableStateOf(PagePersonnes.LISTE) }
    // Null when no person is open or the open id is no longer in fiches; the list is then shown.
    val fiche = fiches.firstOrNull { it.personne.id == personneOuverte }
    // Retour : d'abord vers la liste interne, sinon fermeture de la fiche ouverte.
    retourArriere(page != PagePersonnes.LISTE || fiche != null) {
        if (page != PagePersonnes.LISTE) page = PagePersonnes.LISTE else surFiche(null)
    }
    when {
        // Adding takes precedence over an open fiche, so the form replaces it until it is closed.
        page == PagePersonnes.AJOUTER ->
            FormulairePersonne("Ajouter une personne", "", "", fiches, null, surChoisirContact,
                { page = PagePersonnes.LISTE }) { nom, tel -> if (surAjouter(nom, tel)) page = PagePersonnes.LISTE }
        // Editing needs an open fiche; without one, the list is shown.
        page == PagePersonnes.MODIFIER && fiche != null ->
            FormulairePersonne("Modifier", fiche.personne.nom, fiche.personne.telephone.orEmpty(), fiches,
                fiche.personne.id, surChoisirContact, { page = PagePersonnes.LISTE })
            { nom, tel -> if (surModifier(fiche.personne.id, nom, tel)) page = PagePersonnes.LISTE }
        // After a successful edit, page goes back to LISTE, and because the fiche is still open,
        // the fiche is shown again rather than the list.
        fiche != null -> FicheDePersonne(
            fiche = fiche, devise = devise,
            operations = operationsDe(fiche.personne.id), nomCategorie = nomCategorie,
            dettes = dettesDe(fiche.personne.id),
            surRetour = { surFiche(null) }, surOuvrir = surOuvrir,
            surDette = surDette, surAppeler = surAppeler, surWhatsApp = surWhatsApp,
            surEditer = { page = PagePersonnes.MODIFIER },
        )
        else -> ListePersonnes(fiches, recherche, enGrille, surVue, surRecherche, devise, surRetour, surFiche) { page = PagePersonnes.AJOUTER }
    }
}

@Composable
private fun ListePersonnes(
    fiches: List<FichePersonne>,
    recherche: String,
    enGrille: Boolean,
    surVue: (Boolean) -> Unit,
    surRecherche: (String) -> Unit,
    devise: Devise?,
    onBack: () -> Unit,
    onFiche: (String?) -> Unit,
    surAjouter: () -> Unit,
) {
    // A blank search keeps every person; otherwise the name or genre must contain the text,
    // ignoring case.
    val filtrees = fiches.filter {
        recherche.isBlank() ||
            it.personne.nom.contains(recherche, true) ||
            it.personne.genre.contains(recherche, true)
    }
    LignePersonnesEtAjout(onBack, onFiche, surAjouter)
    RangeeControles(enGrille, surVue, recherche, surRecherche)

    LazyColumn(Modifier.fillMaxSize()) {
        if (enGrille) {
            // The whole grid is a single item, so its cards are not laid out lazily one by one.
            item {
                grilleAdaptative(filtrees) {
                    CarteGridPersonne(it, devise) { onFiche(it.personne.id) }
                }
            }
        } else {
            // Keys are person ids, so ids must be unique within filtrees.
            items(filtrees, key = { it.personne.id }) {
                LignePersonne(it, devise) { onFiche(it.personne.id) }
            }
        }
    }
}
