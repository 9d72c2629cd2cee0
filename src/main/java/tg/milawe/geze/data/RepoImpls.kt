/*
 * Converts between Room entity rows (the types ending in E) and domain models, and builds a
 * snapshot of the stored tables for the upload path. Each conversion pair passes fields by
 * position, stores enums by their name and stores calendar dates as epoch-day counts, and the
 * reading direction parses those values back. carnetBrut reads the tables through the database's
 * upload DAO, maps each row to its domain object and bundles the lists with the shop settings
 * supplied by the caller. enUneSeuleEcriture runs a block inside one immediate write transaction
 * on the writer connection.
 */
package tg.milawe.geze.data

import androidx.room.RoomDatabase
import androidx.room.immediateTransaction
import androidx.room.useWriterConnection
import tg.milawe.geze.depots.CarnetBrut
import tg.milawe.geze.domain.Activite
import tg.milawe.geze.domain.AjustementStock
import tg.milawe.geze.domain.Article
import tg.milawe.geze.domain.Categorie
import tg.milawe.geze.domain.Compte
import tg.milawe.geze.domain.Dette
import tg.milawe.geze.domain.Devise
import tg.milawe.geze.domain.Droits
import tg.milawe.geze.domain.FermetureCaisse
import tg.milawe.geze.domain.LieuEpargne
import tg.milawe.geze.domain.LigneVente
import tg.milawe.geze.domain.ModeTarif
import tg.milawe.geze.domain.MoyenPaiement
import tg.milawe.geze.domain.Objectif
import tg.milawe.geze.domain.Operateur
import tg.milawe.geze.domain.Operation
import tg.milawe.geze.domain.Passage
import tg.milawe.geze.domain.Personne
import tg.milawe.geze.domain.PourFlux
import tg.milawe.geze.domain.Rappels
import tg.milawe.geze.domain.Rattrapage
import tg.milawe.geze.domain.Rayon
import tg.milawe.geze.domain.Reglages
import tg.milawe.geze.domain.RoleDette
import tg.milawe.geze.domain.Rythme
import tg.milawe.geze.domain.SensDette
import tg.milawe.geze.domain.ServiceCaisse
import tg.milawe.geze.domain.SourceCompte
import tg.milawe.geze.domain.SourceVersement
import tg.milawe.geze.domain.TypeCompte
import tg.milawe.geze.domain.TypeEngin
import tg.milawe.geze.domain.TypeOperation
import tg.milawe.geze.domain.Vente
import tg.milawe.geze.domain.Versement

/** Exécute [bloc] dans une seule transaction d'écriture. */
internal suspend fun <T> RoomDatabase.enUneSeuleEcriture(bloc: suspend () -> T): T =
    useWriterConnection { connexion -> connexion.immediateTransaction { bloc() } }

// Conversions entité Room ↔ modèle métier.

internal fun Operation.versEntite() = OperationE(
    id, compteId, type.name, montant, designation, categorieId, personneId, detteId, roleDette?.name,
    transfertId, dateMillis, creeLe, modifieLe, supprimeLe, modifiePar, commission, numeroClient,
    referenceOperateur, MoyenPaiement.enBase(moyen),
)

/**
 * type and roleDette are rebuilt with valueOf, so a stored name that matches no constant throws
 * IllegalArgumentException, while a null roleDette stays null; moyen is read back through
 * MoyenPaiement.lire, the counterpart of enBase above.
 */
internal fun OperationE.versDomaine() = Operation(
    id, compteId, TypeOperation.valueOf(type), montant, designation, categorieId, personneId, detteId,
    roleDette?.let { RoleDette.valueOf(it) }, transfertId, dateMillis, creeLe, modifieLe, supprimeLe,
    modifiePar, commission, numeroClient, referenceOperateur, MoyenPaiement.lire(moyen),
)

/**
 * type, source and activite are written as enum names, so renaming a constant leaves existing rows
 * that versDomaine can no longer parse.
 */
internal fun Compte.versEntite() = CompteE(
    id, nom, type.name, source.name, soldeInitial, creeLe, modifieLe, supprimeLe, activite.name,
    coutEstime,
)

/**
 * Unlike PersonneE, an unknown activite name here throws instead of becoming null.
 */
internal fun CompteE.versDomaine() = Compte(
    id, nom, TypeCompte.valueOf(type), SourceCompte.valueOf(source), soldeInitial, creeLe, modifieLe,
    supprimeLe, Activite.valueOf(activite), coutEstime,
)

/**
 * pour is stored by its enum name.
 */
internal fun Categorie.versEntite() = CategorieE(id, nom, icone, pour.name, creeLe, modifieLe, supprimeLe)

/**
 * The stored pour must match a PourFlux constant exactly, or valueOf throws.
 */
internal fun CategorieE.versDomaine() =
    Categorie(id, nom, icone, PourFlux.valueOf(pour), creeLe, modifieLe, supprimeLe)

/**
 * A null activite is stored as null, and versDomaine reads it back as null.
 */
internal fun Personne.versEntite() =
    PersonneE(id, nom, creeLe, modifieLe, supprimeLe, telephone, activite?.name)

// Une activité inconnue en base donne null plutôt qu'une erreur.
internal fun PersonneE.versDomaine() =
    Personne(
        id, nom, creeLe, modifieLe, supprimeLe, telephone,
        activite?.let { valeur -> Activite.entries.firstOrNull { it.name == valeur } },
    )

/**
 * An empty rappels list is stored as null instead of an encoded empty value, so the column holds
 * null whenever there are no reminders.
 */
internal fun Dette.versEntite() = DetteE(
    id, sens.name, montantInitial, personneId, compteConcerneId, motif, echeanceMillis,
    rappel, if (rappels.isEmpty()) null else Rappels.encoder(rappels), dateMillis, creeLe, modifieLe, supprimeLe,
)

/**
 * sens is parsed with valueOf, and rappelsJours is handed to Rappels.decoder, which may receive
 * null.
 */
internal fun DetteE.versDomaine() = Dette(
    id, SensDette.valueOf(sens), montantInitial, personneId, compteConcerneId, motif, echeanceMillis,
    rappel, Rappels.decoder(rappelsJours), dateMillis, creeLe, modifieLe, supprimeLe,
)

/**
 * The rights set is packed into one column by Droits.encoder, while the hash, salt and iteration
 * count are copied unchanged.
 */
internal fun Operateur.versEntite() = OperateurE(
    id, nom, codeHash, codeSel, codeIterations, Droits.encoder(droits), creeLe, modifieLe, supprimeLe,
)

internal fun OperateurE.versDomaine() = Operateur(
    id, nom, codeHash, codeSel, codeIterations, Droits.decoder(droits), creeLe, modifieLe, supprimeLe,
)

/**
 * fermeture is stored as its enum name, or null when it is not set.
 */
internal fun ServiceCaisse.versEntite() = ServiceCaisseE(
    id, compteId, operateurId, fondOuverture, ouvertLe, fermeLe, montantCompte, attendu, fermeture?.name, creeLe, modifieLe, supprimeLe,
)

/**
 * The fermeture name is parsed with valueOf only when it is non-null.
 */
internal fun ServiceCaisseE.versDomaine() = ServiceCaisse(
    id, compteId, operateurId, fondOuverture, ouvertLe, fermeLe, montantCompte, attendu,
    fermeture?.let { FermetureCaisse.valueOf(it) }, creeLe, modifieLe, supprimeLe,
)

internal fun Rayon.versEntite() = RayonE(id, nom, creeLe, modifieLe, supprimeLe)

internal fun RayonE.versDomaine() = Rayon(id, nom, creeLe, modifieLe, supprimeLe)

/**
 * ecart, prixUnitaire and compte pass through unchanged, and the field order matches the domain
 * constructor one for one.
 */
internal fun AjustementStock.versEntite() = AjustementStockE(
    id, articleId, ecart, motif, prixUnitaire, transfertId, modifiePar, dateMillis, creeLe, modifieLe, supprimeLe, compte,
)

internal fun AjustementStockE.versDomaine() = AjustementStock(
    id, articleId, ecart, motif, prixUnitaire, transfertId, modifiePar, dateMillis, creeLe, modifieLe, supprimeLe, compte,
)

/**
 * The argument order differs from Article: ArticleE takes the timestamps before rayonId, while
 * Article takes them last, so reordering a constructor could silently swap fields of the same
 * type.
 */
internal fun Article.versEntite() = ArticleE(
    id, nom, prix, prixAchat, stock, creeLe, modifieLe, supprimeLe, rayonId, photo, seuilAlerte, reference,
)

/**
 * rayonId, photo, seuilAlerte and reference move ahead of the three timestamps here, mirroring the
 * order used by versEntite.
 */
internal fun ArticleE.versDomaine() = Article(
    id, nom, prix, prixAchat, stock, rayonId, photo, seuilAlerte, reference, creeLe, modifieLe, supprimeLe,
)

/**
 * remisePourcent, modifiePar and remisePar come after supprimeLe in VenteE, but before creeLe in
 * Vente.
 */
internal fun Vente.versEntite() = VenteE(
    id, numero, prefixe, operationId, remise, creeLe, modifieLe, supprimeLe, remisePourcent, modifiePar, remisePar,
    annulePar, gracie, graciePar, gracieLe,
)

internal fun VenteE.versDomaine() = Vente(
    id, numero, prefixe, operationId, remise, remisePourcent, modifiePar, remisePar, creeLe, modifieLe, supprimeLe,
    annulePar, gracie, graciePar, gracieLe,
)

internal fun LigneVente.versEntite() = LigneVenteE(
    id, venteId, designation, quantite, prixUnitaire, articleId, creeLe, modifieLe, supprimeLe, renduPar,
)

internal fun LigneVenteE.versDomaine() = LigneVente(
    id, venteId, designation, quantite, prixUnitaire, articleId, creeLe, modifieLe, supprimeLe, renduPar,
)

// Les dates sont stockées en nombre de jours depuis l'epoch.
private fun jourDe(jours: Long): kotlinx.datetime.LocalDate = kotlinx.datetime.LocalDate.fromEpochDays(jours.toInt())

/**
 * Inverse of jourDe: the epoch day itself gives 0 and the next day gives 1, and jourDe narrows the
 * count back to Int.
 */
private fun kotlinx.datetime.LocalDate.enJours(): Long = toEpochDays().toLong()

/**
 * The optional rattrapage is flattened into three nullable columns, and a null rattrapage leaves
 * all three null.
 */
internal fun Objectif.versEntite() = ObjectifE(
    id, nom, dessin, photo, cible, deja, creation.enJours(), fin.enJours(), rythme.name, montant,
    rattrapage?.montant, rattrapage?.depuis?.enJours(), rattrapage?.jusquau?.enJours(), serieDepuis.enJours(),
    lieu.name, compteId, cadenasJusquau?.enJours(), temoinNom, temoinNumero, atteintLe,
    creeLe, modifieLe, supprimeLe,
)

/**
 * An unknown rythme name falls back to SEMAINE, and an unknown lieu falls back to PORTEFEUILLE,
 * instead of throwing.
 */
internal fun ObjectifE.versDomaine() = Objectif(
    id, nom, dessin, photo, cible, deja, jourDe(creationJour), jourDe(finJour),
    Rythme.entries.firstOrNull { it.name == rythme } ?: Rythme.SEMAINE, montant,
    if (rattrapageMontant != null && rattrapageDepuisJour != null && rattrapageJusquauJour != null) {
        // A Rattrapage is rebuilt only when all three columns are non-null; if any one of them is
        // null, the result is null.
        Rattrapage(rattrapageMontant, jourDe(rattrapageDepuisJour), jourDe(rattrapageJusquauJour))
    } else null,
    jourDe(serieDepuisJour), LieuEpargne.entries.firstOrNull { it.name == lieu } ?: LieuEpargne.PORTEFEUILLE,
    compteId, cadenasJusquauJour?.let(::jourDe), temoinNom, temoinNumero, atteintLe,
    creeLe, modifieLe, supprimeLe,
)

/**
 * source is stored by its enum name.
 */
internal fun Versement.versEntite() = VersementE(
    id, objectifId, montant, dateMillis, operationId, source.name, creeLe, modifieLe, supprimeLe,
)

/**
 * An unknown source name falls back to MAIN.
 */
internal fun VersementE.versDomaine() = Versement(
    id, objectifId, montant, dateMillis, operationId,
    SourceVersement.entries.firstOrNull { it.name == source } ?: SourceVersement.MAIN,
    creeLe, modifieLe, supprimeLe,
)

/**
 * mode is stored by its enum name, next to the four price fields used by the pricing modes.
 */
internal fun TypeEngin.versEntite() = TypeEnginE(
    id, nom, icone, mode.name, prixPassage, premiereHeure, heureSuivante, prixJour, ordre, creeLe, modifieLe, supprimeLe,
)

/**
 * An unknown mode name falls back to PASSAGE.
 */
internal fun TypeEnginE.versDomaine() = TypeEngin(
    id, nom, icone, ModeTarif.entries.firstOrNull { it.name == mode } ?: ModeTarif.PASSAGE,
    prixPassage, premiereHeure, heureSuivante, prixJour, ordre, creeLe, modifieLe, supprimeLe,
)

/**
 * Entity and domain constructors take the same fields in the same order, including both plates and
 * sansPayer.
 */
internal fun Passage.versEntite() = PassageE(
    id, numero, prefixe, typeEnginId, plaque, plaqueRemorque, photo, couleur, entreeMillis, sortieMillis, montant, operationId, sansPayer,
    modifiePar, creeLe, modifieLe, supprimeLe,
)

/**
 * This direction is a straight field copy, with no enum or date parsing.
 */
internal fun PassageE.versDomaine() = Passage(
    id, numero, prefixe, typeEnginId, plaque, plaqueRemorque, photo, couleur, entreeMillis, sortieMillis, montant, operationId, sansPayer,
    modifiePar, creeLe, modifieLe, supprimeLe,
)

/**
 * Instantané brut de la base : chaque table est lue via le DAO de remontée et convertie en modèle métier.
 * Les paramètres sont passés tels quels.
 */
suspend fun carnetBrut(
    db: GezeDb,
    devise: tg.milawe.geze.domain.Devise,
    nomBoutique: String,
    fuseau: String,
    lieu: String,
    nomParking: String,
): CarnetBrut {
    // The upload DAO is obtained once and used for every table read below.
    val dao = db.remontee()
    // devise and the four strings pass through unchanged, and each list maps row by row, so a
    // single row whose enum name fails valueOf makes the whole snapshot throw.
    return CarnetBrut(
        devise = devise,
        nomBoutique = nomBoutique,
        fuseau = fuseau,
        lieu = lieu,
        nomParking = nomParking,
        comptes = dao.comptes().map { it.versDomaine() },
        operations = dao.operations().map { it.versDomaine() },
        dettes = dao.dettes().map { it.versDomaine() },
        articles = dao.articles().map { it.versDomaine() },
        ventes = dao.ventes().map { it.versDomaine() },
        lignesVente = dao.lignesVente().map { it.versDomaine() },
        rayons = dao.rayons().map { it.versDomaine() },
        ajustementsStock = dao.ajustementsStock().map { it.versDomaine() },
        personnes = dao.personnes().map { it.versDomaine() },
        categories = dao.categories().map { it.versDomaine() },
        operateurs = dao.operateurs().map { it.versDomaine() },
        servicesCaisse = dao.servicesCaisse().map { it.versDomaine() },
        typesEngin = dao.typesEngin().map { it.versDomaine() },
        passages = dao.passages().map { it.versDomaine() },
        objectifs = dao.objectifs().map { it.versDomaine() },
        versements = dao.versements().map { it.versDomaine() },
    )
}

/**
 * modeSombre is stored as an Int: 1 gives true, 0 gives false, and any other value, for example 2,
 * gives null; devise is parsed with valueOf.
 */
internal fun ReglagesE.versDomaine() = Reglages(
    Devise.valueOf(devise), compteParDefautId, premium, montantsMasques, monde,
    when (modeSombre) { 1 -> true; 0 -> false; else -> null },
)
