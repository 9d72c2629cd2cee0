package tg.milawe.geze.ui

import androidx.compose.ui.graphics.ImageBitmap
import androidx.lifecycle.ViewModel
import kotlin.time.Instant
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import tg.milawe.geze.depots.Graphe
import tg.milawe.geze.domain.Activite
import tg.milawe.geze.domain.Calculs
import tg.milawe.geze.domain.Categorie
import tg.milawe.geze.domain.Compte
import tg.milawe.geze.domain.CouleurRecu
import tg.milawe.geze.domain.Devise
import tg.milawe.geze.domain.EnTeteEmetteur
import tg.milawe.geze.domain.EtatLicence
import tg.milawe.geze.domain.Licence
import tg.milawe.geze.domain.LigneRapport
import tg.milawe.geze.domain.LogoTicket
import tg.milawe.geze.domain.Operateur
import tg.milawe.geze.domain.Operation
import tg.milawe.geze.domain.PageDoc
import tg.milawe.geze.domain.PeriodeRelevee
import tg.milawe.geze.domain.Personne
import tg.milawe.geze.domain.Rapport
import tg.milawe.geze.domain.Rapports
import tg.milawe.geze.domain.RecuPdf
import tg.milawe.geze.domain.Reglages
import tg.milawe.geze.domain.TableauRapport
import tg.milawe.geze.domain.TitreRapport
import tg.milawe.geze.domain.TypeOperation
import tg.milawe.geze.domain.aujourdHui
import tg.milawe.geze.domain.maintenant

class GezeViewModel(private val graph: Graphe) : ViewModel() {

    private val _tailleLogo: MutableStateFlow<LogoTicket.Taille>

    val tailleLogo: StateFlow<LogoTicket.Taille>

    val nomProfil: StateFlow<String>

    private val _logoImprime: MutableStateFlow<Boolean>

    val logoImprime: StateFlow<Boolean>

    private val _logoBoutique: MutableStateFlow<Boolean>

    val logoBoutique: StateFlow<Boolean>

    private val reglages: StateFlow<Reglages?>

    val photoProfil: StateFlow<ImageBitmap?>

    private val _activite: MutableStateFlow<Activite>

    private val archives: StateFlow<List<Compte>>

    private val comptes: StateFlow<List<Compte>>

    private val comptesVus: StateFlow<List<Compte>>

    private val operationsVues: StateFlow<List<Operation>>

    private val personnes: StateFlow<List<Personne>>

    private val categories: StateFlow<List<Categorie>>

    private val operateurs: StateFlow<List<Operateur>>

    private val operateursArchives: StateFlow<List<Operateur>>

    private val licence: StateFlow<EtatLicence?>

    private val _choixRecu: MutableStateFlow<RecuPdf.ChoixRecu>

    private val _couleurRecu: MutableStateFlow<CouleurRecu>

    private val apercuTicket: StateFlow<ApercuTicket?>

    private val historique: StateFlow<HistoriqueEtat>

    fun rapportComplet(): Rapport =
        rapportDe(operationsVues.value, "Tout l'historique")

    fun rapportDuCompte(id: String): Rapport {
        val ops = Calculs.operationsDuCompte(id, operationsVues.value)
        // Archived accounts are searched too, so reports on closed accounts keep their name. A
        // blank or unknown name gives the plain period label.
        val nom = (comptes.value + archives.value).firstOrNull { it.id == id }?.nom.orEmpty()
        val periode = if (nom.isBlank()) "Tout l'historique" else "Tout l'historique — $nom"
        return rapportDe(ops, periode)
    }

    fun rapportRecherche(): Rapport {
        val etat = historique.value
        val ops = etat.groupes.flatMap { it.operations }
        // An open start or end of the range falls back to the earliest or latest operation shown.
        // With no operations it stays null and PeriodeRelevee.phrase gets no bound.
        val debut = etat.plage.debut
            ?: ops.minOfOrNull { it.dateMillis }?.let { millis -> jourDe(millis) }
        val fin = etat.plage.fin
            ?: ops.maxOfOrNull { it.dateMillis }?.let { millis -> jourDe(millis) }
        return rapportDe(ops, PeriodeRelevee.phrase(debut, fin, "Sélection"))
    }

    /**
     * Converts with the device's current time zone, so an operation near midnight can fall on a
     * different day depending on where the device is set.
     */
    private fun jourDe(millis: Long): LocalDate =
        Instant.fromEpochMilliseconds(millis).toLocalDateTime(TimeZone.currentSystemDefault()).date

    fun tableauDuCompte(id: String): TableauRapport {
        val compte = (comptesVus.value + archives.value).firstOrNull { it.id == id }
        val ops = Calculs.operationsDuCompte(id, operationsVues.value)
        return Rapports.parCompte(ops, listOfNotNull(compte), categories.value, deviseCourante().symbole, operationsVues.value)
    }

    /**
     * LocalDate prints in ISO year-month-day form, which keeps the file name sortable.
     */
    fun nomFichierPdf(aujourdHui: LocalDate = aujourdHui()): String =
        "geze-releve-$aujourdHui.pdf"

    fun nomFichierPdfCompte(id: String): String {
        val compte = (comptes.value + archives.value).firstOrNull { it.id == id }
        // Example: "Caisse Principale" becomes "caisse-principale". Accented letters survive
        // because isLetterOrDigit accepts them. A name left empty after filtering falls back to
        // the dated file name.
        val tranche = compte?.nom.orEmpty().lowercase().replace(" ", "-").filter { it.isLetterOrDigit() || it == '-' }
        return if (tranche.isBlank()) nomFichierPdf() else "geze-$tranche.pdf"
    }

    fun recuDuProfil(): PageDoc? {
        val choix = _choixRecu.value
        // Without a PDF design, the receipt is printed as plain text.
        val design = choix.design ?: return apercuTicket.value?.let { apercu ->
            RecuPdf.ticketTexte(apercu.lignes, if (choix == RecuPdf.ChoixRecu.TEXTE_80) 80 else 58)
        }
        return recuDuTicket(design)
    }

    fun nomFichierRecu(image: Boolean): String {
        // Only letters and digits of the ticket number are kept, so "A-12/3" gives "A123". With no
        // usable number, today's date is used.
        val ref = apercuTicket.value?.ticket?.numeroTexte?.filter { it.isLetterOrDigit() }
            .takeUnless { it.isNullOrBlank() } ?: aujourdHui().toString()
        return "geze-recu-$ref${if (image) ".png" else ".pdf"}"
    }

    fun nomImpressionRecu(): String =
        "Reçu " + (apercuTicket.value?.ticket?.numeroTexte?.let { "N° $it" } ?: "Gézé")

    fun choisirLogo(uri: String): Unit {
        // The flag takes the storage result, so a failed save leaves it false.
        _logoBoutique.value = graph.boutique.enregistrerLogo(uri)
    }

    fun effacerLogo(): Unit {
        graph.boutique.effacerLogo()
        _logoBoutique.value = false
    }

    fun majLogoImprime(oui: Boolean): Unit {
        graph.boutique.ecrireLogoImprime(oui)
        _logoImprime.value = oui
    }

    fun majTailleLogo(t: LogoTicket.Taille): Unit {
        graph.boutique.ecrireTailleLogo(t.name)
        _tailleLogo.value = t
    }

    fun recuDuTicket(format: RecuPdf.FormatRecu): PageDoc? {
        val ticket = apercuTicket.value?.ticket ?: return null
        val devise = deviseCourante()
        val habillage = RecuPdf.Habillage(
            avecLogo = graph.boutique.aUnLogo(),
            logoSeul = false,
            sansFiligrane = Licence.active(licence.value, maintenant()),
            tailleLogo = _tailleLogo.value,
            couleurRecu = _couleurRecu.value
        )
        return RecuPdf.composer(ticket, format, habillage) { formatMontant(it, devise) }
    }

    /**
     * XOF is used until settings have loaded or when none exist.
     */
    fun deviseCourante(): Devise = reglages.value?.devise ?: Devise.XOF

    fun rapportDe(ops: List<Operation>, periode: String): Rapport {
        val nomsComptes = (comptes.value + archives.value).associate { it.id to it.nom }
        val nomsCategories = categories.value.associate { it.id to it.nom }
        val nomsPersonnes = personnes.value.associate { it.id to it.nom }
        val nomsoperateurs = (operateurs.value + operateursArchives.value).associate { it.id to it.nom }

        // Only the lines are sorted by date. The totals below sum the same operations, so order
        // does not change them.
        val lignes = ops.sortedBy { it.dateMillis }.map { o ->
            LigneRapport(
                date = libelleDate(o.dateMillis),
                libelle =
                    o.designation
                        ?: o.personneId?.let { nomsPersonnes[it] }
                        ?: o.categorieId?.let { nomsCategories[it] }
                        ?: nomsComptes[o.compteId].orEmpty(),
                categorie = o.categorieId?.let { nomsCategories[it] }.orEmpty(),
                entree = if (o.type == TypeOperation.ENTREE) o.montant else null,
                sortie = if (o.type == TypeOperation.SORTIE) o.montant else null,
                responsable = o.modifiePar?.takeIf { it.isNotBlank() }?.let { nomsoperateurs[it] ?: it },
            )
        }
        val titre = TitreRapport.pour(ops.map { it.compteId }) { nomsComptes[it] }
        val nom = graph.profil.lireNom().takeIf { it.isNotBlank() }
        return Rapport(
            titre,
            periode,
            enTeteBoutique(),
            libelleDateComplete(aujourdHui()),
            nom,
            lignes,
            Calculs.totalEntrees(ops),
            Calculs.totalSorties(ops),
        )
    }

    private fun enTeteBoutique(): EnTeteEmetteur? {
        // A header appears only in shop mode with a non-blank name. The subtitle and footer may be
        // empty.
        if (_activite.value != Activite.BOUTIQUE) return null
        val nom = graph.boutique.lireNom().trim()
        if (nom.isBlank()) return null
        return EnTeteEmetteur(nom, graph.boutique.lireSousTitre().trim(), graph.boutique.lirePied().trim())
    }

}
