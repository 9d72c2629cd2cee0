package tg.milawe.geze.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tg.milawe.geze.depots.Graphe
import tg.milawe.geze.depots.ResultatEnvoi
import tg.milawe.geze.depots.fond
import tg.milawe.geze.domain.EscPos
import tg.milawe.geze.domain.LectureCode
import tg.milawe.geze.domain.LigneRendue
import tg.milawe.geze.domain.LogoTicket
import tg.milawe.geze.domain.RecuPdf
import tg.milawe.geze.domain.RefusImpression
import tg.milawe.geze.domain.Reglages
import tg.milawe.geze.domain.StyleLigne
import tg.milawe.geze.domain.bandeTest
import tg.milawe.geze.domain.maintenant

class GezeViewModel(
    val graph: Graphe,
) : ViewModel() {
    val reglages: StateFlow<Reglages> = graph.reglages.flux()

    private val _imprimanteNom = MutableStateFlow("aucune imprimante choisie")
    private val _imprimanteAdresse = MutableStateFlow<String?>(null)

    // Les comptes Google : attente, puis message de confirmation ou d'erreur.
    private val _comptesGoogle = MutableStateFlow(EtatComptesGoogle())

    val periode: StateFlow<Periode> = MutableStateFlow(Periode()).asStateFlow()

    private val _revelerComptes = MutableStateFlow(false)
    private val _verrouMontants = MutableStateFlow(false)
    val verrouMontants: StateFlow<Boolean> = _verrouMontants.asStateFlow()
    private val _logoBoutique = MutableStateFlow(false)
    private val _logoImprime = MutableStateFlow(false)
    private val _tailleLogo = MutableStateFlow(LogoTicket.Taille.MOYEN)
    private val _choixRecu = MutableStateFlow(RecuPdf.ChoixRecu.FEUILLE)

    /**
     * Branch order sets priority. A read contract with a known geometry renders the contract.
     * Geometry of positive width alone renders the system ticket. A contract without geometry uses
     * a made-up paper profile. Otherwise the preview is empty.
     */
    private val apercuTicket: StateFlow<ApercuTicket?> = combine(
        graph.profil.referentiel(),
        graph.contrat.estLu(),
        graph.contrat.geometrieImprimable(),
        reglages.map { it.auditRecherche },
        reglages.map { it.formatAudit },
    ) { referentiel, lu, geometrie, recherche, formatAudit ->
        val ticketActif = graph.abonnementSysteme.courant()
            ?: TicketGabarit(absent = referentiel, metier = Metier.Generique)
        val ressenti = geometrie

        if (lu != null && ressenti != null) {
            val contenuContrat = contenuRenduContrat(lu)

            apercuContrat(contenuContrat, ressenti)

            ApercuTicket(lignes = rendreContrat(contenuContrat, robusteTest(ressenti)),
                hauteurMm = hauteurContrat(lu, ressenti))
        } else if (ressenti != null && ressenti.largeurMm > 0) {
            val profilTest = robusteTest(ressenti)
            val rendu = rendreCommeLeSystemeEmis(ticketActif, profilTest, lu, recherche, formatAudit)

            ApercuTicket(
                lignes = rendu,
                hauteurMm = hauteurAve(ressenti, lu, grille = !ticketActif.estMetier),
            )
        } else if (lu != null) {
            val contenuContrat = contenuRenduContrat(lu)
            ApercuTicket(
                rendreContrat(contenuContrat, profilPapierFictif(contenuContrat.largeur)),
                hauteurContrat(lu, estimationAlignement()),
            )
        } else {
            ApercuTicket()
        }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(), ApercuTicket())

    fun rattacherGoogle(idToken: String, avecPersonnel: Boolean) {
        // Without pairing, nothing is sent and neither the waiting flag nor the message changes.
        val appairage = graph.remontee.appairage() ?: return
        // Waiting is shown and the old message cleared before the network call starts.
        _comptesGoogle.value = _comptesGoogle.value.copy(enCours = true, message = null)
        viewModelScope.launch(fond) {
            val envoi = graph.clientDistant(appairage.adresse, appairage.jeton)
                .rattacherGoogle(idToken, avecPersonnel)
            when (envoi) {
                is ResultatEnvoi.Recu -> {
                    _comptesGoogle.value = _comptesGoogle.value.copy(
                        enCours = false,
                        message = "C'est fait. Ce compte ouvre maintenant le tableau de bord.",
                    )
                    // The account list is reloaded only after success. Refusal and outage keep the
                    // list as it was.
                    chargerComptesGoogle()
                }
                is ResultatEnvoi.Refuse -> {
                    _comptesGoogle.value = _comptesGoogle.value.copy(
                        enCours = false,
                        message = motifLisible(envoi.code, envoi.motif),
                    )
                }
                is ResultatEnvoi.Panne -> {
                    _comptesGoogle.value = _comptesGoogle.value.copy(
                        enCours = false,
                        message = "Le serveur ne répond pas. Rien n'a été rattaché.",
                    )
                }
            }
        }
    }

    fun retirerCompteGoogle(sub: String) {
        val appairage = graph.remontee.appairage() ?: return
        _comptesGoogle.value = _comptesGoogle.value.copy(enCours = true, message = null)
        viewModelScope.launch(fond) {
            val envoi = graph.clientDistant(appairage.adresse, appairage.jeton)
                .retirerCompteGoogle(sub)
            when (envoi) {
                is ResultatEnvoi.Recu -> {
                    _comptesGoogle.value = _comptesGoogle.value.copy(
                        enCours = false,
                        message = "Ce compte ne peut plus ouvrir le tableau de bord. S'il est déjà connecté quelque part, fermez aussi son appareil.",
                    )
                    // Same rule as attaching: reload only after a received answer.
                    chargerComptesGoogle()
                }
                is ResultatEnvoi.Refuse -> {
                    _comptesGoogle.value = _comptesGoogle.value.copy(
                        enCours = false,
                        message = motifLisible(envoi.code, envoi.motif),
                    )
                }
                is ResultatEnvoi.Panne -> {
                    _comptesGoogle.value = _comptesGoogle.value.copy(
                        enCours = false,
                        message = "Le serveur ne répond pas. Rien n'a été retiré.",
                    )
                }
            }
        }
    }

    private fun libelleRefusAppairage(refus: LectureCode.Refus): String = when (refus) {
        // The when is an expression, so a new Refus case must get a label here before this
        // compiles.
        LectureCode.Refus.AUTRE_APPAREIL ->
            "Ce code est fait pour une autre tablette. Vérifiez que vous avez bien donné le numéro affiché dans LICENCE."
        LectureCode.Refus.ILLISIBLE ->
            "Ce code est incomplet. Copiez-le en entier, du début à la fin."
        LectureCode.Refus.FORMAT_INCONNU ->
            "Ce n'est pas un code d'appairage. Si c'est un code de licence, il se colle plus haut, dans LICENCE."
        LectureCode.Refus.SIGNATURE ->
            "Ce code n'est pas un vrai code Gézé."
    }

    // Deux sorties : le reçu redessiné en image noir et blanc, ou les lignes de l'aperçu en texte.
    suspend fun imprimerTicketOuvert(): RefusImpression? {
        // Drawing path: a missing printer and a missing receipt both give AUCUNE_CHOISIE. The
        // width comes from the receipt choice.
        if (_choixRecu.value.imprimeEnDessin) {
            return withContext(fond) {
                val adresse = _imprimanteAdresse.value
                    ?: return@withContext RefusImpression.AUCUNE_CHOISIE
                val doc = recuDuProfil() ?: return@withContext RefusImpression.AUCUNE_CHOISIE
                val debut = maintenant()
                val octets = graph.dessin.enEscPosNoirEtBlanc(doc, _choixRecu.value.largeurMm)
                val refus = graph.imprimanteBt.envoyer(adresse, octets)
                println("Geze relevé : ${octets.size} octets envoyés en ${maintenant() - debut} ms, refus=$refus")
                refus
            }
        }
        // Text path: the lines come from the preview, so an empty or stale preview prints as it
        // is.
        val lignes = apercuTicket.value?.lignes ?: return RefusImpression.AUCUNE_CHOISIE
        return imprimer(lignes)
    }

    // Le logo ne passe devant le corps que s'il est demandé à l'impression et qu'il existe.
    private fun avecLogo(corps: ByteArray): ByteArray {
        // Both flags are needed. If no thermal logo can be made, the body is printed alone.
        if (_logoImprime.value && _logoBoutique.value) {
            val thermique = graph.dessin.logoThermique(mmDuTicketTexte(), _tailleLogo.value)
            if (thermique != null) {
                return EscPos.ticketAvecLogo(thermique.octets, corps)
            }
        }
        return corps
    }

    suspend fun imprimer(lignes: List<LigneRendue>): RefusImpression? = withContext(fond) {
        val adresse = _imprimanteAdresse.value ?: return@withContext RefusImpression.AUCUNE_CHOISIE
        graph.imprimanteBt.envoyer(adresse, avecLogo(EscPos.encoder(lignes)))
    }

    suspend fun imprimerDesignThermique(): RefusImpression? = withContext(fond) {
        val adresse = _imprimanteAdresse.value ?: return@withContext RefusImpression.AUCUNE_CHOISIE
        val doc = recuDuProfil() ?: return@withContext RefusImpression.AUCUNE_CHOISIE
        // Only DENTELE_80 gives 80 mm. Every other choice prints at 58 mm here, whatever its own
        // width.
        val largeurMm = if (_choixRecu.value == RecuPdf.ChoixRecu.DENTELE_80) 80 else 58
        graph.imprimanteBt.envoyer(adresse, graph.dessin.enEscPos(doc, largeurMm))
    }

    suspend fun imprimerTest(): RefusImpression? = withContext(fond) {
        val adresse = _imprimanteAdresse.value ?: return@withContext RefusImpression.AUCUNE_CHOISIE
        // The dashed line is as wide as the ticket format in characters, so the test shows where
        // lines wrap.
        val lignes = bandeTest(_imprimanteNom.value, formatTicket()) +
            LigneRendue("-".repeat(formatTicket().largeur)) +
            LigneRendue("Le QR ci-dessous doit être un carré.") +
            LigneRendue("Sinon cette machine ne sait pas.", StyleLigne.PETIT)
        graph.imprimanteBt.envoyer(adresse, EscPos.encoderAvecQr(lignes, "GEZE-TEST-QR"))
    }

    fun basculerRevelerComptes() {
        _revelerComptes.value = !_revelerComptes.value
    }

    fun definirVerrouMontants(actif: Boolean) {
        // The lock is applied first. The local flow then reports the requested value without
        // reading it back.
        graph.verrou.definirVerrouMontants(actif)
        _verrouMontants.value = actif
    }

    fun definirMasquerALOuverture(actif: Boolean) {
        // Saved in the background. The reglages flow changes only once the write is done.
        viewModelScope.launch {
            graph.reglages.majMasquage(actif)
        }
    }
}
