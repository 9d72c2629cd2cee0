package tg.milawe.geze.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import tg.milawe.geze.depots.Graphe
import tg.milawe.geze.domain.Activite
import tg.milawe.geze.domain.Categorie
import tg.milawe.geze.domain.Categories
import tg.milawe.geze.domain.Normalisation
import tg.milawe.geze.domain.Operation
import tg.milawe.geze.domain.Personne
import tg.milawe.geze.domain.PourFlux
import tg.milawe.geze.domain.Separation
import tg.milawe.geze.domain.TypeEngin
import tg.milawe.geze.domain.TypeOperation
import tg.milawe.geze.domain.maintenant
import tg.milawe.geze.domain.nouvelId

class GezeViewModel(private val graph: Graphe) : ViewModel() {

    /**
     * Eager sharing lets .value hold data before the screen collects. Until the first emission it
     * is an empty list.
     */
    val operations: StateFlow<List<Operation>> =
        graph.operations.tout().stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    /**
     * New people take this activity, read when the insert coroutine runs.
     */
    private val _activite = MutableStateFlow<Activite>(Activite.PRO)
    val personnes: StateFlow<List<Personne>> =
        graph.personnes.tout().stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    val categories: StateFlow<List<Categorie>> =
        graph.categories.tout().stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    val typesEngin: StateFlow<List<TypeEngin>> =
        graph.typesEngin.tout().stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    private val _draft = MutableStateFlow(DraftSaisie())

    /** Remplit la saisie avec une opération existante, pour la modifier. */
    fun commencerEdition(op: Operation, personneNom: String?) {
        // If no loaded category has this id, the id is kept but its name and icon stay null.
        val categorie = op.categorieId?.let { id -> categories.value.firstOrNull { it.id == id } }
        _draft.value = DraftSaisie(
            type = op.type,
            chiffres = op.montant.toString(),
            designation = op.designation ?: "",
            personneId = op.personneId,
            personneNom = personneNom,
            categorieId = op.categorieId,
            categorieNom = categorie?.nom,
            categorieIcone = categorie?.icone,
            categorieManuelle = true,
            date = versDateLocale(op.dateMillis),
            enEditionId = op.id,
        )
    }

    fun saisieType(type: TypeOperation) {
        _draft.value = _draft.value.copy(type = typeAutorise(type))
    }

    /** Touche du pavé numérique : chiffre, « 000 » ou « efface » ; le montant tient en 9 chiffres. */
    fun saisieTouche(touche: String) {
        val d = _draft.value
        val chiffres = when {
            touche == "efface" -> d.chiffres.dropLast(1)
            // Appends "000" only to a non-empty amount of at most 6 digits, so the result stays
            // within 9 digits (e.g. "123456" becomes "123456000"). On an empty amount it does
            // nothing, so no leading zeros appear.
            touche == "000" ->
                if (d.chiffres.isNotEmpty() && d.chiffres.length <= 6) d.chiffres + "000" else d.chiffres
            // A "0" typed as the first digit is refused, so the amount never starts with zero. Any
            // key is refused once 9 digits are reached.
            d.chiffres.length < 9 && (d.chiffres.isNotEmpty() || touche != "0") -> d.chiffres + touche
            else -> d.chiffres
        }
        _draft.value = d.copy(chiffres = chiffres)
    }

    /** Montant tapé au clavier : chiffres seuls, sans zéros de tête, 9 au plus. */
    fun saisieChiffres(texte: String) {
        // Zeros are trimmed before take(9), so they never use up the 9 places: "00a12" gives "12".
        val chiffres = texte.filter { it.isDigit() }.trimStart('0').take(9)
        _draft.value = _draft.value.copy(chiffres = chiffres)
    }

    fun saisieDesignation(texte: String) {
        val d = _draft.value
        var saisie = d.copy(designation = texte)
        // Tant que la catégorie n'a pas été choisie à la main, on la suggère d'après la désignation.
        if (!d.categorieManuelle) {
            val categorie = suggererCategorie(texte)
            saisie = saisie.copy(
                categorieId = categorie?.id,
                categorieNom = categorie?.nom,
                categorieIcone = categorie?.icone,
            )
        }
        _draft.value = saisie
    }

    /** La catégorie de l'opération la plus récente portant la même désignation normalisée. */
    private fun suggererCategorie(designation: String): Categorie? {
        val cle = Normalisation.normaliser(designation)
        // A blank key suggests nothing, rather than matching every designation that normalises to
        // empty.
        if (cle.isEmpty()) return null
        val derniere = operations.value
            .filter { op -> op.categorieId != null && op.designation?.let { Normalisation.normaliser(it) } == cle }
            .maxByOrNull { it.dateMillis } ?: return null
        // Null if the most recent operation's category is no longer among the loaded categories.
        return categories.value.firstOrNull { it.id == derniere.categorieId }
    }

    fun choisirCategorie(id: String?, nom: String?, icone: String?) {
        _draft.value = _draft.value.copy(
            categorieId = id,
            categorieNom = nom,
            categorieIcone = icone,
            categorieManuelle = true,
        )
    }

    /** La catégorie portant le nom du type d'engin, créée au besoin ; null si le type est inconnu. */
    private suspend fun categoriePourEngin(typeEnginId: String): String? {
        val engin = typesEngin.value.firstOrNull { it.id == typeEnginId } ?: return null
        // An existing category with the same name is reused instead of adding a duplicate.
        Categories.existante(categories.value, engin.nom)?.let { return it.id }
        val id = nouvelId()
        val now = maintenant()
        graph.categories.ajouter(Categorie(id, engin.nom, "tag", PourFlux.ENTREE, now, now))
        return id
    }

    fun creerEtChoisirCategorie(nom: String) {
        val propre = nom.trim()
        if (propre.isEmpty()) return
        Categories.existante(categories.value, propre)?.let {
            choisirCategorie(it.id, it.nom, it.icone)
            return
        }
        val id = nouvelId()
        val now = maintenant()
        // The draft takes the new id at once, without waiting for the insert. The categories list
        // only shows it after the flow emits.
        viewModelScope.launch {
            graph.categories.ajouter(Categorie(id, propre, "tag", PourFlux.TOUS, now, now))
        }
        choisirCategorie(id, propre, "tag")
    }

    fun choisirPersonne(id: String?, nom: String?) {
        _draft.value = _draft.value.copy(personneId = id, personneNom = nom)
    }

    fun creerEtChoisirPersonne(nom: String) {
        if (!peutGererClients()) return
        val propre = nom.trim()
        if (propre.isEmpty()) return
        val id = nouvelId()
        val now = maintenant()
        viewModelScope.launch {
            graph.personnes.ajouter(Personne(id, propre, now, now, activite = _activite.value))
        }
        marquerNeuves(id)
        choisirPersonne(id, propre)
    }

    fun renommerPersonne(id: String, nouveauNom: String) {
        if (!peutGererClients()) return
        val propre = nouveauNom.trim()
        if (propre.isEmpty()) return
        val p = personnes.value.firstOrNull { it.id == id } ?: return
        val now = maintenant()
        viewModelScope.launch {
            // Same id and creation fields, only the name and modifieLe change.
            graph.personnes.ajouter(p.copy(nom = propre, modifieLe = now))
        }
        marquerNeuves(id)
        // The draft's shown name is refreshed only when it refers to the renamed person.
        if (_draft.value.personneId == id) {
            choisirPersonne(id, propre)
        }
    }

    /** Bascule le mode prêt ; en le quittant, l'option hors compte est remise à faux. */
    fun basculerPret() {
        val estPret = _draft.value.estPret
        _draft.value = _draft.value.copy(
            estPret = !estPret,
            horsCompte = if (!estPret) _draft.value.horsCompte else false,
        )
    }

    fun choisirHorsCompte(hors: Boolean) {
        _draft.value = _draft.value.copy(horsCompte = hors)
    }

    /** Active ou désactive le transfert entre comptes (il en faut au moins deux). */
    fun basculerTransfert() {
        val comptes = comptesDuTransfert()
        if (comptes.size < 2) return
        val d = _draft.value
        if (d.transfert) {
            _draft.value = d.copy(transfert = false)
            return
        }
        // Source : le compte courant s'il fait partie des comptes du transfert, sinon le premier.
        val source = compteCourantId()?.takeIf { courant -> comptes.any { it.id == courant } }
            ?: comptes.first().id
        val destination = Separation.destinationParDefaut(comptes, source)
        // Entering transfer mode clears person, category, loan and separation, so the transfer
        // carries none of them.
        _draft.value = d.copy(
            personneId = null,
            personneNom = null,
            categorieId = null,
            categorieNom = null,
            categorieIcone = null,
            estPret = false,
            separation = null,
            separes = emptySet(),
            transfert = true,
            sourceId = source,
            destId = destination,
        )
    }

    fun choisirSourceTransfert(id: String) {
        val d = _draft.value
        _draft.value = d.copy(
            sourceId = id,
            destId = if (d.destId == id) Separation.destinationParDefaut(comptesDuTransfert(), id) else d.destId,
        )
    }
}
