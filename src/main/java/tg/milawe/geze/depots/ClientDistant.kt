package tg.milawe.geze.depots

import tg.milawe.geze.domain.Activite
import tg.milawe.geze.domain.Module
import tg.milawe.geze.domain.UniteLicence

/**
 * Le client vers le service distant. Les méthodes par défaut répondent par un
 * refus ou une panne quand le serveur ne connaît pas encore la demande.
 */
interface ClientDistant {

    /**
     * Not abstract: unless overridden, every call ends in Panne whatever depuis holds, so callers
     * must handle that case.
     */
    fun descendre(depuis: Long): ResultatDescente = ResultatDescente.Panne("descente non prise en charge")

    fun nouvellesDemande(numero: String, secret: String): ResultatNouvelles

    fun nouveautes(): ResultatNouveautes

    fun inviterPoste(pour: String? = null): ResultatInvitation

    fun appairer(code: String): ResultatAppairage

    /**
     * Abstract, so every implementation must handle this form; it also answers the four-argument
     * calls whenever those are not overridden.
     */
    fun compte(numero: String, idToken: String, deplacer: Boolean = false): ResultatCompte

    /** Par défaut, l'activité est ignorée et la variante à trois arguments est appelée. */
    fun compte(numero: String, idToken: String, deplacer: Boolean, activite: Activite?): ResultatCompte = compte(numero, idToken, deplacer)

    /** Par défaut : refusé (404). */
    fun brancher(
        numero: String, idToken: String, activite: Activite, nom: String,
    ): ResultatAppairage = ResultatAppairage.Refuse(404, "Ce serveur ne sait pas encore brancher tout seul.")

    /**
     * The default is a Panne, not a Refuse, so an unsupported server shows up here as an outage.
     */
    fun etatCloud(): ResultatCloud = ResultatCloud.Panne("Ce serveur ne connaît pas encore cette question.")

    /** Le résumé du compte — l'écran « Mon compte ». */
    fun monCompte(): ResultatMonCompte = ResultatMonCompte.Panne("Ce serveur ne connaît pas encore « Mon compte ».")

    /** Libérer une place. */
    fun libererPlace(numero: String): ResultatEnvoi = ResultatEnvoi.Refuse(404, "Ce serveur ne sait pas encore libérer une place.")

    /** Supprimer un compte. */
    fun supprimerCompte(idToken: String): ResultatSuppression = ResultatSuppression.Refuse(404, "Ce serveur ne sait pas encore supprimer un compte.")

    /**
     * The default refusal carries 404, the same status as the other unsupported requests.
     */
    fun demanderTelephone(): ResultatEnvoi = ResultatEnvoi.Refuse(404, "Ce serveur ne sait pas encore recevoir cette demande.")

    fun demanderAppairage(numero: String, boutique: String, activite: String): ResultatDemande

    fun demanderLicence(
        idToken: String,
        modules: Set<Module>,
        unite: UniteLicence,
        nombre: Int,
    ): ResultatDemandeLicence

    fun effacerEnLigne(): ResultatEnvoi

    fun equipe(fenetre: String): ResultatEquipe

    fun fermerSessionWeb(empreinte: String?): ResultatEnvoi

    fun lierNavigateur(defi: String, avecPersonnel: Boolean): ResultatLien

    /**
     * Returns a bare String, so unlike the other calls it has no result type for reporting a
     * failure.
     */
    fun clientGoogle(): String?

    fun comptesGoogle(): ResultatComptesGoogle

    fun dedans(): ResultatDedans

    fun rattacherGoogle(idToken: String, avecPersonnel: Boolean): ResultatEnvoi

    fun restaurer(): ResultatRestauration

    /** Retirer un compte Google rattaché. */
    fun retirerCompteGoogle(sub: String): ResultatEnvoi

    fun retrouver(numero: String, idToken: String, boutique: String, activite: Activite): ResultatAppairage

    fun rejoindre(defi: String, numero: String, activite: Activite): ResultatAppairage

    /** Les sessions web branchées sur cette boutique. */
    fun sessionsWeb(): ResultatSessionsWeb

    fun sonderInvitation(defi: String, secret: String): ResultatSonde
}
