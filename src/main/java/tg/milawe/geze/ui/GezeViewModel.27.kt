package tg.milawe.geze.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atStartOfDayIn
import tg.milawe.geze.depots.Graphe
import tg.milawe.geze.depots.ResultatEquipe
import tg.milawe.geze.depots.fond
import tg.milawe.geze.domain.Activite
import tg.milawe.geze.domain.Activites
import tg.milawe.geze.domain.Appareils
import tg.milawe.geze.domain.CategorieProposee
import tg.milawe.geze.domain.Compte
import tg.milawe.geze.domain.Devise
import tg.milawe.geze.domain.EtatLicence
import tg.milawe.geze.domain.JsonObjet
import tg.milawe.geze.domain.Licence
import tg.milawe.geze.domain.PrecisionProposee
import tg.milawe.geze.domain.RefusSortie
import tg.milawe.geze.domain.ResultatSortie
import tg.milawe.geze.domain.RoleAppareil
import tg.milawe.geze.domain.Separation
import tg.milawe.geze.domain.TypeOperation
import tg.milawe.geze.domain.aujourdHui
import tg.milawe.geze.domain.plusMois

class GezeViewModel(
    private val graph: Graphe
) : ViewModel() {

    private val reglages = graph.reglages.flux()
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    private val comptes = graph.comptes.tous()
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    private val archives = graph.comptes.lesArchives()
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /** Activité affichée. */
    private val _activite =
        MutableStateFlow(graph.activite.lire() ?: Activite.BAR)

    private val ventes = listeDes(graph.livre.toutes())

    private val equipe = graph.operateurs.tous()
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /**
     * If no trial start is stored, the full JOURS_ESSAI count is shown as remaining.
     */
    private val _licence = MutableStateFlow(
        EtatLicence(
            Licence.enregistrement(
                installationId = graph.activite.installationId(),
                commercantId = graph.commercant.monId()
            ),
            joursEssaiRestants = graph.stockage.essaiDebuteLe()
                ?.let { debut -> Licence.joursEssaiRestants(debut, calendrierSysteme()) }
                ?: Licence.JOURS_ESSAI
        )
    )

    private val passages = listeDes(graph.parking.tousLesPassages())

    private val passagesVus = graph.parking.passages()
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    private val typesEnginVus = graph.parking.typesDEnginVisibles()
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /** État de toute l'équipe lu sur le serveur, chargé à la demande. */
    private val _equipeDistante = MutableStateFlow(EquipeEtat())
    val equipeDistante: StateFlow<EquipeEtat> = _equipeDistante

    /** Brouillon de l'écran de saisie. */
    private val _draft = MutableStateFlow(DraftSaisie())
    val draft: StateFlow<DraftSaisie> = _draft

    /** Catégories proposées pendant la saisie. */
    val categoriesSaisie: StateFlow<List<CategorieProposee>> =
        draft.flatMapLatest { saisie ->
            if ((saisie.lignes ?: draft.value.lignes) == null) {
                kotlinx.coroutines.flow.flowOf(emptyList())
            } else {
                val texte = saisie.resolu(draft.value).categorieTexte
                // Fewer than two characters gives no suggestions. For example, "b" yields an empty
                // list, while "bi" queries at most 3 categories.
                if (texte.length < 2) {
                    kotlinx.coroutines.flow.flowOf(emptyList())
                } else {
                    graph.ventes.categoriesProposees(
                        equivalents = AnsiDiacritiques.equivalentsCategorie(texte),
                        limite = 3
                    )
                }
            }
        }.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /** Précisions proposées pendant la saisie. */
    val precisionsSaisie: StateFlow<List<PrecisionProposee>> =
        draft.flatMapLatest { saisie ->
            val resolu = saisie.resolu(draft.value)
            // A reference line is passed only while a line is highlighted. Otherwise the frequent
            // qualifiers are requested with null.
            val reference = if (saisie.ligneSurbrillee == null) null else resolu.ligneReference()
            graph.ventes.preciseursFrequents(reference)
        }.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    val operationsParPersonne: StateFlow<Map<String, Int>> = graph.appareils
        .agregat(_licence, graph.activite.lireRole(), _activite,
            activitesEntamees = activitesEntamees())
        .flatMapLatest { visage ->
            flow {
                emit(
                    Appareils.commencementsParPersonne(
                        if (AppareilsSurface.noterLesGensIci(visage, graph.remontee.prefixePoste())) {
                            graph.operations.nomsDesPersonnes()
                        } else {
                            emptySet()
                        }
                    )
                )

            }
        }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyMap())

    /** Enregistre la sortie d'un passage du parking encore affiché. */
    fun sortieParking(
        passageId: String,
        sansPayer: Boolean,
        surRefus: (RefusSortie) -> Unit,
        surFait: (ResultatSortie.Prete) -> Unit
    ) {
        // If the passage is no longer displayed, its vehicle type is not visible, or no current
        // account exists, the call returns without invoking either callback.
        val passage = passagesVus.value.find { it.id == passageId } ?: return
        val engin = typesEnginVus.value.find { it.id == passage.typeEnginId }
            ?: return
        val caissierId = compteCourantId() ?: return
        viewModelScope.launch {
            val resultat = graph.parking.enregistrerSortie(
                passage = passage,
                engin = engin,
                instant = maintenant(),
                devise = deviseCourante(),
                decimales = deviseCourante().decimales,
                compteCaissierId = caissierId,
                encaisse = !sansPayer
            )
            when (resultat) {
                is ResultatSortie.Prete -> surFait(resultat)
                is ResultatSortie.Refusee -> surRefus(resultat.motif)
            }
        }
    }

    /** Demande au serveur l'état de toute l'équipe pour la fenêtre donnée. */
    fun chargerEquipe(fenetre: String = _equipeDistante.value.fenetre) {
        val autre = graph.remontee.appairage()
        if (autre == null) {
            // Without pairing, the whole state is replaced, so any team data shown before is
            // cleared.
            _equipeDistante.value = EquipeEtat(
                fenetre = fenetre,
                erreur = "Ce téléphone n'est pas branché au serveur : Réglages → Sauvegarde en ligne."
            )
            return
        }
        // The members and feed already shown are kept while loading. Only the in-progress flag,
        // the window and the error change.
        _equipeDistante.value = _equipeDistante.value.copy(enCours = true, fenetre = fenetre, erreur = null)
        viewModelScope.launch(fond) {
            val distant = graph.clientDistant(autre.adresse, autre.jeton)
            _equipeDistante.value = when (val reponse = distant.equipe(fenetre)) {
                is ResultatEquipe.Recue -> lireEquipe(reponse.json, fenetre)
                is ResultatEquipe.Refuse -> _equipeDistante.value.copy(
                    enCours = false,
                    erreur = if (reponse.code == 404) {
                        "Le serveur ne connaît pas encore « Toute la boutique » : il doit être mis à jour."
                    } else {
                        reponse.motif
                    }
                )
                is ResultatEquipe.Panne -> _equipeDistante.value.copy(
                    enCours = false,
                    erreur = "Pas de réponse du serveur : ${reponse.detail}. " +
                        "Le dernier état reçu reste affiché."
                )
            }
        }
    }

    /**
     * Lit la réponse JSON du serveur. La devise reçue l'emporte sur celle de
     * l'appareil.
     */
    private fun lireEquipe(json: String, fenetre: String): EquipeEtat {
        val racine = runCatching { JsonObjet(json) }.getOrNull()
            ?: return EquipeEtat(fenetre = fenetre, erreur = "Réponse illisible du serveur.")
        // An absent or unknown "devise" makes valueOf throw, and the device currency is used
        // instead.
        val devise = runCatching { Devise.valueOf(racine.optString("devise")) }
            .getOrDefault(deviseCourante())
        val personnes = racine.optJSONObject("equipe")?.optJSONArray("personnes")
        // The `!!` below cannot fail. When "personnes" is missing, the range is 0 until 0, so the
        // lambda never runs.
        val membres = (0 until (personnes?.length() ?: 0)).map { i ->
            val p = personnes!!.getJSONObject(i)
            MembreEquipe(
                nom = p.optString("nom"),
                total = p.optLong("total"),
                nbVentes = p.optInt("nbVentes")
            )
        }.sortedByDescending { it.total }
        val lignes = racine.optJSONObject("journal")?.optJSONArray("lignes")
        val fil = (0 until (lignes?.length() ?: 0)).map { i ->
            val l = lignes!!.getJSONObject(i)
            val valeur = l.optJSONObject("valeur")
            // The text is empty when there is no "valeur" or when its "sorte" is unrecognised.
            val recu = if (valeur == null) "" else when (valeur.optString("sorte")) {
                "argent" ->
                    valeur.optString("prefixe") +
                        formatMontant(valeur.optLong("minor"), devise)
                "unites" -> "${valeur.optInt("ecart")} unités"
                "mot" -> valeur.optString("texte")
                else -> ""
            }
            LigneFil(
                quand = l.optLong("quand"),
                titre = l.optString("titre"),
                qui = l.optString("qui"),
                recu = recu,
                entree = valeur?.optString("ton") == "ENTREE",
                genre = l.optString("genre"),
                // Montant en unités mineures, seulement pour une valeur d'argent.
                montant = valeur?.takeIf { it.optString("sorte") == "argent" }
                    ?.optLong("minor"),
                ton = valeur?.optString("ton") ?: ""
            )
        }
        return EquipeEtat(
            enCours = false,
            fenetre = fenetre,
            recuDe = racine.optString("boutique"),
            membres = membres,
            fil = fil,
            recuLe = racine.optLong("recuLe").takeIf { it > 0 },
            erreur = null
        )
    }

    /** Activités déjà entamées sur cet appareil. */
    private fun activitesEntamees(): Set<Activite> =
        Appareils.activitesEntamees(ventes.value, passages.value, graph.activite.entreeParQr(), graph.remontee.prefixePoste())

    fun activitesVisibles(): List<Activite> = Appareils.activitesVisibles(_licence.value, graph.activite.lireRole(), _activite.value,
        activitesEntamees())

    /** Vrai si au moins une activité est cachée sur cet appareil. */
    fun activiteVerrouillee(): Boolean = activitesVisibles().size < Activite.entries.size

    /** Aucune activité payée et pas d'ancienne installation. */
    fun enEssai(): Boolean =
        !Licence.aPayeUneActivite(_licence.value) && !_licence.value.ancienneInstallation

    fun activitesALEssai(): List<Activite> = Appareils.aLEssai(_licence.value, activitesEntamees())

    fun essaiAuChoix(): Boolean = Appareils.essaiAuChoix(_licence.value, activitesEntamees())

    /** Ramène l'écran sur une activité visible si l'activité affichée ne l'est plus. */
    private fun recadrerActivite() {
        val visible = Appareils.activiteAAfficher(_activite.value, activitesVisibles())
        if (visible != _activite.value) choisirActivite(visible)
    }

    fun choisirRole(role: RoleAppareil) {
        graph.activite.ecrireRole(role)
    }

    /**
     * Bascule l'activité affichée, si elle est visible. Avec [creerCeQuiManque],
     * la caisse de l'activité est créée si elle manque. Retourne le nom de la
     * caisse à créer, ou celui du compte devenu compte par défaut.
     */
    fun choisirActivite(activite: Activite, creerCeQuiManque: Boolean = true): String? {
        // A hidden activity is refused and null is returned, with nothing changed.
        if (activite !in activitesVisibles()) return null
        val quitte = _activite.value
        // Le compte par défaut actuel est retenu pour l'activité quittée.
        val devine = reglages.value?.compteParDefautId
        if (devine != null) graph.activite.ecrireCompte(quitte, devine)
        graph.activite.ecrire(activite)
        _activite.value = activite
        if (!creerCeQuiManque) return null
        if (activite == Activite.PARKING) assurerParking()
        // This is computed before assurerCaisse, so it reflects the accounts and archives as they
        // were before any till is created. When it is not null, its name is returned and the rest
        // of the account choice is skipped.
        val aRéveiller = Separation.caisseAcreer(comptes.value + archives.value, activite)
        assurerCaisse(activite)
        if (aRéveiller != null) return aRéveiller
        val cibleGardee = graph.activite.lireCompte(activite)
        val caisses = Separation.comptesDe(comptes.value, activite)
        val preference = caisses.firstOrNull()?.id ?: devine
        val juste = Activites.compteApresBascule(cibleGardee, preference, caisses.map(Compte::id))
        // The default account is rewritten only when the chosen till differs from the one already
        // set, and only then is a name returned.
        if (juste != null && juste != devine) {
            viewModelScope.launch { graph.reglages.majCompteParDefaut(juste) }
            val gagnante = comptes.value.firstOrNull { it.id == juste }
            return gagnante?.nom
        }
        return null
    }

    /** Début du mois courant et début du mois suivant, en millisecondes. */
    private fun bornesDuMois(): Pair<Long, Long> {
        val tz = TimeZone.currentSystemDefault()
        val aujourdHui = aujourdHui()
        // The bounds form a half-open range. For 15 March, they run from 1 March 00:00 to 1 April
        // 00:00 in the device time zone.
        val premier = LocalDate(aujourdHui.year, aujourdHui.month, 1)
        val debutMois = premier.atStartOfDayIn(tz).toEpochMilliseconds()
        val finMois = plusMois(premier, 1).atStartOfDayIn(tz).toEpochMilliseconds()
        
        return debutMois to finMois
    }
    fun nouvelleSaisie() {
        // A fresh draft starts with the default type, downgraded to an entry when the till cannot
        // be written.
        _draft.value = DraftSaisie(type = typeAutorise(DraftSaisie().type))
    }

    /** Sans droit d'écriture dans la caisse, une sortie devient une entrée. */
    private fun typeAutorise(voulu: TypeOperation): TypeOperation =
        if (voulu == TypeOperation.SORTIE && !peutEcrireDansLaCaisse()) TypeOperation.ENTREE else voulu

    fun choisirDateOperation(date: LocalDate) {
        _draft.value = _draft.value.copy(dateOperation = date)
    }

    private companion object
}
