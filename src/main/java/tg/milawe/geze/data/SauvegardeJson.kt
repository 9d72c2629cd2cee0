/*
 * Turns a Contenu into one indented JSON text and back again. ecrire writes a header (format, app
 * marker, creation time, currency, profile name), then one array per collection built by the
 * matching de… function, then the shop and ticket texts. lire first checks that the text parses,
 * carries the APP marker and a format no higher than FORMAT. It then rebuilds each collection
 * through tableau and the matching vers… function. Each de…/vers… pair must agree on key names,
 * and nullable fields are written only when set and read back with longOpt, texteOpt, jourOpt or a
 * has() check so that absence stays null.
 */
package tg.milawe.geze.data

import kotlinx.datetime.LocalDate
import tg.milawe.geze.depots.Contenu
import tg.milawe.geze.depots.SauvegardeJsonDepot
import tg.milawe.geze.domain.Activite
import tg.milawe.geze.domain.AjustementStock
import tg.milawe.geze.domain.Article
import tg.milawe.geze.domain.Categorie
import tg.milawe.geze.domain.Compte
import tg.milawe.geze.domain.Dette
import tg.milawe.geze.domain.Devise
import tg.milawe.geze.domain.Droit
import tg.milawe.geze.domain.FermetureCaisse
import tg.milawe.geze.domain.JsonObjet
import tg.milawe.geze.domain.JsonTableau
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
import tg.milawe.geze.domain.Rattrapage
import tg.milawe.geze.domain.Rayon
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

/**
 * Encode et décode la sauvegarde en JSON.
 *
 * Format v6 : comptes, catégories, personnes, opérations, dettes, articles, ventes et leurs lignes,
 * opérateurs, rayons et ajustements de stock, services de caisse, passages (+ types d'engin),
 * objectifs + versements (+ nom de la boutique) + préférences (devise). Les formats antérieurs se relisent
 * aussi (champs absents remplacés par leur valeur par défaut).
 */
object SauvegardeJson : SauvegardeJsonDepot {

    // --- Écriture -------------------------------------------------------------

    override fun ecrire(contenu: Contenu, creeLe: Long): String = JsonObjet().apply {
        // lire refuses a text whose app key differs from APP or whose format is above FORMAT, so
        // these two keys decide whether the output can be read again.
        put("format", FORMAT)
        put("app", APP)
        // creeLe is the time given by the caller; lire checks no such key and puts nothing from it
        // into Contenu.
        put("creeLe", creeLe)
        // The currency is stored by enum name; lire maps it back with valueOf and falls back to
        // XOF when the name is missing or unknown.
        put("devise", contenu.devise.name)
        put("nomProfil", contenu.nomProfil)
        // Each collection becomes an array of objects in list order; an empty list still writes an
        // empty array, which tableau reads back as an empty list, the same as a missing key.
        put("comptes", JsonTableau().apply { contenu.comptes.forEach { put(deCompte(it)) } })
        put("categories", JsonTableau().apply { contenu.categories.forEach { put(deCategorie(it)) } })
        put("personnes", JsonTableau().apply { contenu.personnes.forEach { put(dePersonne(it)) } })
        put("operations", JsonTableau().apply { contenu.operations.forEach { put(deOperation(it)) } })
        put("dettes", JsonTableau().apply { contenu.dettes.forEach { put(deDette(it)) } })
        put("articles", JsonTableau().apply { contenu.articles.forEach { put(deArticle(it)) } })
        put("ventes", JsonTableau().apply { contenu.ventes.forEach { put(deVente(it)) } })
        // Sale lines form their own top-level array tied to a sale only through venteId, so on
        // reading a line is kept or dropped independently of its Vente.
        put("lignesVente", JsonTableau().apply { contenu.lignesVente.forEach { put(deLigneVente(it)) } })
        // Operators go through the private deOperateur, which copies codeHash, codeSel and
        // codeIterations as they are held on the Operateur.
        put("operateurs", JsonTableau().apply { contenu.operateurs.forEach { put(deOperateur(it)) } })
        put("rayons", JsonTableau().apply { contenu.rayons.forEach { put(deRayon(it)) } })
        put("ajustementsStock", JsonTableau().apply { contenu.ajustementsStock.forEach { put(deAjustement(it)) } })
        put("servicesCaisse", JsonTableau().apply { contenu.servicesCaisse.forEach { put(deServiceCaisse(it)) } })
        // Engine types and passages are separate arrays; a passage points to its type only through
        // typeEnginId.
        put("typesEngin", JsonTableau().apply { contenu.typesEngin.forEach { put(deTypeEngin(it)) } })
        put("passages", JsonTableau().apply { contenu.passages.forEach { put(dePassage(it)) } })
        // Deposits are written apart from their goals and point back to them through objectifId.
        put("objectifs", JsonTableau().apply { contenu.objectifs.forEach { put(deObjectif(it)) } })
        put("versements", JsonTableau().apply { contenu.versements.forEach { put(deVersement(it)) } })
        // These three texts are written even when empty and read back with optString, so unlike
        // texteOpt fields a blank value is never turned into null.
        put("nomBoutique", contenu.nomBoutique)
        put("sousTitreTicket", contenu.sousTitreTicket)
        put("piedTicket", contenu.piedTicket)
    }.toString(2) // indenté

    // --- Lecture --------------------------------------------------------------

    override fun lire(texte: String): Contenu? {
        // Une sauvegarde corrompue doit donner "illisible", pas un plantage.
        val racine = runCatching { JsonObjet(texte) }.getOrNull() ?: return null
        // A missing or different app value makes lire return null, the same result as text that
        // does not parse at all.
        if (racine.optString("app") != APP) return null
        // A missing format reads as 0 and passes, so such files count as old ones; for example a
        // format of 7 is refused, while 5 is read with the newer collections coming back empty.
        if (racine.optInt("format", 0) > FORMAT) return null // d'une version plus récente

        // Each field is looked up by key, so the order here need not follow ecrire; a collection
        // whose key is absent ends up as an empty list through tableau.
        return Contenu(
            devise         = runCatching { Devise.valueOf(racine.optString("devise")) }
                                .getOrDefault(Devise.XOF),
            nomProfil      = racine.optString("nomProfil"),
            comptes        = tableau(racine, "comptes", ::versCompte),
            categories     = tableau(racine, "categories", ::versCategorie),
            personnes      = tableau(racine, "personnes", ::versPersonne),
            operations     = tableau(racine, "operations", ::versOperation),
            dettes         = tableau(racine, "dettes", ::versDette),
            articles       = tableau(racine, "articles", ::versArticle),
            ventes         = tableau(racine, "ventes", ::versVente),
            lignesVente    = tableau(racine, "lignesVente", ::versLigneVente),
            operateurs     = tableau(racine, "operateurs", ::versOperateur),
            rayons         = tableau(racine, "rayons", ::versRayon),
            ajustementsStock = tableau(racine, "ajustementsStock", ::versAjustement),
            servicesCaisse = tableau(racine, "servicesCaisse", ::versServiceCaisse),
            typesEngin = tableau(racine, "typesEngin", ::versTypeEngin),
            passages = tableau(racine, "passages", ::versPassage),
            objectifs = tableau(racine, "objectifs", ::versObjectif),
            versements = tableau(racine, "versements", ::versVersement),
            nomBoutique = racine.optString("nomBoutique"),
            sousTitreTicket = racine.optString("sousTitreTicket"),
            piedTicket = racine.optString("piedTicket"),
        )
    }

    /** Lit un tableau d'objets, en sautant les éléments illisibles. */
    fun <T> tableau(racine: JsonObjet, nom: String, versObjet: (JsonObjet) -> T?): List<T> {
        // When optJSONArray gives null for the key, the collection is simply empty instead of
        // making the whole read fail.
        val t = racine.optJSONArray(nom) ?: return emptyList()
        // An element is dropped when it is not an object, when versObjet returns null (blank id)
        // or when versObjet throws; for example four elements where one is a number, one has a
        // blank id and one is a goal with an unparseable fin date give a list of one.
        return (0 until t.length()).mapNotNull { i ->
            t.optJSONObject(i)?.let { o -> runCatching { versObjet(o) }.getOrNull() }
        }
    }

    // --- Objets -> JSON -------------------------------------------------------

    fun deCompte(c: Compte) = JsonObjet().apply {
        // Enum fields are stored by name; versCompte turns an unknown name back into a default
        // instead of failing.
        put("id", c.id); put("nom", c.nom); put("type", c.type.name)
        put("source", c.source.name); put("soldeInitial", c.soldeInitial)
        put("creeLe", c.creeLe); put("modifieLe", c.modifieLe)
        // supprimeLe is written only for a deleted account; longOpt on reading keeps the others at
        // null.
        c.supprimeLe?.let { put("supprimeLe", it) }
        put("activite", c.activite.name)
        // coutEstime is optional and, like supprimeLe, is read back with longOpt so that its
        // absence survives the round trip.
        c.coutEstime?.let { put("coutEstime", it) }
    }

    fun deCategorie(c: Categorie) = JsonObjet().apply {
        // pour is stored by name; on reading, an unknown value becomes TOUS and a blank icone
        // becomes "tag".
        put("id", c.id); put("nom", c.nom); put("icone", c.icone); put("pour", c.pour.name)
        put("creeLe", c.creeLe); put("modifieLe", c.modifieLe)
        c.supprimeLe?.let { put("supprimeLe", it) }
    }

    fun dePersonne(p: Personne) = JsonObjet().apply {
        put("id", p.id); put("nom", p.nom); put("creeLe", p.creeLe); put("modifieLe", p.modifieLe)
        p.supprimeLe?.let { put("supprimeLe", it) }
        // telephone and activite are written only when set; versPersonne turns a blank telephone
        // into null.
        p.telephone?.let { put("telephone", it) }
        // versPersonne maps an unknown activite name to null, whereas versCompte falls back to
        // PERSONNEL for the same enum.
        p.activite?.let { put("activite", it.name) }
    }

    fun deOperation(o: Operation) = JsonObjet().apply {
        // The type is stored by name and read back with SORTIE as the fallback for an unknown
        // name.
        put("id", o.id); put("compteId", o.compteId); put("type", o.type.name); put("montant", o.montant)
        o.designation?.let { put("designation", it) }
        o.categorieId?.let { put("categorieId", it) }
        o.personneId?.let { put("personneId", it) }
        o.detteId?.let { put("detteId", it) }
        // roleDette is written only when set; reading an absent or unknown name yields null
        // through the failed valueOf.
        o.roleDette?.let { put("roleDette", it.name) }
        o.transfertId?.let { put("transfertId", it) }
        put("dateMillis", o.dateMillis); put("creeLe", o.creeLe); put("modifieLe", o.modifieLe)
        o.supprimeLe?.let { put("supprimeLe", it) }
        o.modifiePar?.let { put("modifiePar", it) }
        o.commission?.let { put("commission", it) }
        o.numeroClient?.let { put("numeroClient", it) }
        o.referenceOperateur?.let { put("referenceOperateur", it) }
        // The key is written only when MoyenPaiement.enBase gives a non-null value; versOperation
        // hands the text, or null when blank, to MoyenPaiement.lire.
        MoyenPaiement.enBase(o.moyen)?.let { put("moyen", it) }
    }

    fun deDette(d: Dette) = JsonObjet().apply {
        // sens is stored by name; an unknown name reads back as ON_ME_DOIT.
        put("id", d.id); put("sens", d.sens.name); put("montantInitial", d.montantInitial)
        d.personneId?.let { put("personneId", it) }
        d.compteConcerneId?.let { put("compteConcerneId", it) }
        d.motif?.let { put("motif", it) }
        d.echeanceMillis?.let { put("echeanceMillis", it) }
        // rappel is always written and read with optBoolean, while the separate rappels collection
        // is stored as an array of ints.
        put("rappel", d.rappel)
        // Each entry is converted with toInt before writing; versDette reads them back with optInt
        // into a set, so repeated values collapse into one.
        put("rappels", JsonTableau().apply { d.rappels.forEach { put(it.toInt()) } })
        put("dateMillis", d.dateMillis); put("creeLe", d.creeLe); put("modifieLe", d.modifieLe)
        d.supprimeLe?.let { put("supprimeLe", it) }
    }

    fun deArticle(a: Article) = JsonObjet().apply {
        // prix is always written and prixAchat only when known; reading uses longOpt for prixAchat
        // so an unknown purchase price stays null.
        put("id", a.id); put("nom", a.nom); put("prix", a.prix)
        a.prixAchat?.let { put("prixAchat", it) }
        put("stock", a.stock)
        put("creeLe", a.creeLe); put("modifieLe", a.modifieLe)
        a.supprimeLe?.let { put("supprimeLe", it) }
        a.rayonId?.let { put("rayonId", it) }
        // seuilAlerte is optional; versArticle checks has() before optInt so an absent threshold
        // stays null instead of becoming a number.
        a.seuilAlerte?.let { put("seuilAlerte", it) }
        a.reference?.let { put("reference", it) }
    }

    fun deVente(v: Vente) = JsonObjet().apply {
        // numero and prefixe are written separately; prefixe is skipped when null and read back
        // with texteOpt.
        put("id", v.id); put("numero", v.numero)
        v.prefixe?.let { put("prefixe", it) }
        v.operationId?.let { put("operationId", it) }
        // remise is always written, remisePourcent only when set; versVente uses has() so a
        // missing percentage stays null.
        put("remise", v.remise)
        v.remisePourcent?.let { put("remisePourcent", it) }
        v.modifiePar?.let { put("modifiePar", it) }
        v.remisePar?.let { put("remisePar", it) }
        put("creeLe", v.creeLe); put("modifieLe", v.modifieLe)
        v.supprimeLe?.let { put("supprimeLe", it) }
        v.annulePar?.let { put("annulePar", it) }
        // gracie is written only when positive, so zero or negative values come back as whatever
        // optLong gives for a missing key.
        if (v.gracie > 0) put("gracie", v.gracie)
        v.graciePar?.let { put("graciePar", it) }
        v.gracieLe?.let { put("gracieLe", it) }
    }

    fun deLigneVente(l: LigneVente) = JsonObjet().apply {
        // designation and prixUnitaire are copied per line, so a line keeps its own text and price
        // whether or not articleId still matches an article.
        put("id", l.id); put("venteId", l.venteId); put("designation", l.designation)
        put("quantite", l.quantite); put("prixUnitaire", l.prixUnitaire)
        l.articleId?.let { put("articleId", it) }
        put("creeLe", l.creeLe); put("modifieLe", l.modifieLe)
        l.supprimeLe?.let { put("supprimeLe", it) }
        l.renduPar?.let { put("renduPar", it) }
    }

    /**
     * The credential fields are copied unchanged; versOperateur reads them back as plain strings
     * and an int.
     */
    private fun deOperateur(o: Operateur) = JsonObjet().apply {
        put("id", o.id); put("nom", o.nom); put("codeHash", o.codeHash); put("codeSel", o.codeSel)
        put("codeIterations", o.codeIterations)
        // Rights are stored by enum name; versOperateur skips any name that no longer matches a
        // Droit.
        put("droits", JsonTableau().apply { o.droits.forEach { put(it.name) } })
        put("creeLe", o.creeLe); put("modifieLe", o.modifieLe)
        o.supprimeLe?.let { put("supprimeLe", it) }
    }

    // --- JSON -> objets -------------------------------------------------------
    //
    // Un élément sans identifiant est ignoré ; une erreur de lecture est capturée par tableau().

    fun JsonObjet.idOuNull(): String? = optString("id").takeIf { it.isNotBlank() }

    /** Lit un nombre optionnel : null s'il est absent (évite le 0 que renverrait optLong). */
    fun JsonObjet.longOpt(nom: String): Long? = if (has(nom)) optLong(nom) else null

    /**
     * Blank text counts as absent: a field written as "" or "  " comes back as null, not as an
     * empty string.
     */
    fun JsonObjet.texteOpt(nom: String): String? = optString(nom).takeIf { it.isNotBlank() }

    /**
     * An account without a usable id is skipped; unknown enum names fall back, e.g. an unknown
     * type becomes STANDARD, an unknown source MANUEL and an unknown activite PERSONNEL.
     */
    fun versCompte(o: JsonObjet): Compte? = Compte(
        id          = o.idOuNull() ?: return null,
        nom         = o.optString("nom"),
        type        = runCatching { TypeCompte.valueOf(o.optString("type")) }
                          .getOrDefault(TypeCompte.STANDARD),
        source      = runCatching { SourceCompte.valueOf(o.optString("source")) }
                          .getOrDefault(SourceCompte.MANUEL),
        soldeInitial = o.optLong("soldeInitial"),
        creeLe      = o.optLong("creeLe"),
        modifieLe   = o.optLong("modifieLe"),
        supprimeLe  = o.longOpt("supprimeLe"),
        activite   = runCatching { Activite.valueOf(o.optString("activite")) }
                         .getOrDefault(Activite.PERSONNEL),
        coutEstime = o.longOpt("coutEstime"),
    )

    /**
     * Shelves carry only a name and the usual timestamps; articles refer to them through rayonId.
     */
    fun deRayon(r: Rayon) = JsonObjet().apply {
        put("id", r.id); put("nom", r.nom); put("creeLe", r.creeLe); put("modifieLe", r.modifieLe)
        r.supprimeLe?.let { put("supprimeLe", it) }
    }

    /**
     * A shelf without an id is skipped; every other field has a value even when its key is absent.
     */
    fun versRayon(o: JsonObjet): Rayon? = Rayon(
        id = o.idOuNull() ?: return null,
        nom = o.optString("nom"),
        creeLe = o.optLong("creeLe"), modifieLe = o.optLong("modifieLe"),
        supprimeLe = o.longOpt("supprimeLe"),
    )

    fun deAjustement(a: AjustementStock) = JsonObjet().apply {
        // articleId and ecart are always written; ecart is an int and is read back with optInt.
        put("id", a.id); put("articleId", a.articleId); put("ecart", a.ecart)
        a.motif?.let { put("motif", it) }
        a.prixUnitaire?.let { put("prixUnitaire", it) }
        a.transfertId?.let { put("transfertId", it) }
        a.modifiePar?.let { put("modifiePar", it) }
        put("dateMillis", a.dateMillis)
        put("creeLe", a.creeLe); put("modifieLe", a.modifieLe)
        a.supprimeLe?.let { put("supprimeLe", it) }
        // compte is an optional int, written only when set.
        a.compte?.let { put("compte", it) }
    }

    /**
     * compte is read behind a has() check so that an adjustment without it keeps null rather than
     * a number.
     */
    fun versAjustement(o: JsonObjet): AjustementStock? = AjustementStock(
        id = o.idOuNull() ?: return null,
        articleId = o.optString("articleId"),
        ecart = o.optInt("ecart"),
        motif = o.texteOpt("motif"),
        prixUnitaire = o.longOpt("prixUnitaire"),
        transfertId = o.texteOpt("transfertId"),
        modifiePar = o.texteOpt("modifiePar"),
        dateMillis = o.optLong("dateMillis"),
        creeLe = o.optLong("creeLe"), modifieLe = o.optLong("modifieLe"),
        supprimeLe = o.longOpt("supprimeLe"),
        compte = if (o.has("compte")) o.optInt("compte") else null,
    )

    fun deServiceCaisse(sc: ServiceCaisse) = JsonObjet().apply {
        // compteId and operateurId are plain strings read back with optString, so a missing key
        // gives the optString result rather than null.
        put("id", sc.id); put("compteId", sc.compteId); put("operateurId", sc.operateurId)
        put("fondOuverture", sc.fondOuverture); put("ouvertLe", sc.ouvertLe)
        sc.fermeLe?.let { put("fermeLe", it) }
        sc.montantCompte?.let { put("montantCompte", it) }
        sc.attendu?.let { put("attendu", it) }
        // fermeture is stored by enum name only once set, together with the optional fermeLe,
        // montantCompte and attendu amounts.
        sc.fermeture?.let { put("fermeture", it.name) }
        put("creeLe", sc.creeLe); put("modifieLe", sc.modifieLe)
        sc.supprimeLe?.let { put("supprimeLe", it) }
    }

    /**
     * A missing, blank or unknown fermeture name reads back as null rather than a default, so an
     * open service stays without a closing kind.
     */
    fun versServiceCaisse(o: JsonObjet): ServiceCaisse? = ServiceCaisse(
        id = o.idOuNull() ?: return null,
        compteId = o.optString("compteId"),
        operateurId = o.optString("operateurId"),
        fondOuverture = o.optLong("fondOuverture"),
        ouvertLe = o.optLong("ouvertLe"),
        fermeLe = o.longOpt("fermeLe"),
        montantCompte = o.longOpt("montantCompte"),
        attendu = o.longOpt("attendu"),
        fermeture = o.texteOpt("fermeture")?.let { runCatching { FermetureCaisse.valueOf(it) }.getOrNull() },
        creeLe = o.optLong("creeLe"), modifieLe = o.optLong("modifieLe"),
        supprimeLe = o.longOpt("supprimeLe"),
    )

    fun deTypeEngin(t: TypeEngin) = JsonObjet().apply {
        // The tariff mode is stored by name; all four price fields are always written whatever the
        // mode.
        put("id", t.id); put("nom", t.nom); put("icone", t.icone); put("mode", t.mode.name)
        put("prixPassage", t.prixPassage); put("premiereHeure", t.premiereHeure)
        put("heureSuivante", t.heureSuivante); put("prixJour", t.prixJour)
        put("ordre", t.ordre); put("creeLe", t.creeLe); put("modifieLe", t.modifieLe)
        t.supprimeLe?.let { put("supprimeLe", it) }
    }

    /**
     * An unknown or missing mode falls back to PASSAGE, and a missing icone takes the fallback
     * "voiture" passed to optString.
     */
    fun versTypeEngin(o: JsonObjet): TypeEngin? = TypeEngin(
        id = o.idOuNull() ?: return null, nom = o.optString("nom"),
        icone = o.optString("icone", "voiture"),
        mode = ModeTarif.entries.firstOrNull { it.name == o.optString("mode") } ?: ModeTarif.PASSAGE,
        prixPassage = o.optLong("prixPassage"), premiereHeure = o.optLong("premiereHeure"),
        heureSuivante = o.optLong("heureSuivante"), prixJour = o.optLong("prixJour"),
        ordre = o.optInt("ordre"), creeLe = o.optLong("creeLe"), modifieLe = o.optLong("modifieLe"),
        supprimeLe = o.longOpt("supprimeLe"),
    )

    fun dePassage(p: Passage) = JsonObjet().apply {
        // numero and prefixe mirror the sale numbering fields; the optional plate, photo and
        // colour texts are written only when set.
        put("id", p.id); put("numero", p.numero); p.prefixe?.let { put("prefixe", it) }
        put("typeEnginId", p.typeEnginId); put("plaque", p.plaque)
        p.plaqueRemorque?.let { put("plaqueRemorque", it) }
        p.photo?.let { put("photo", it) }
        p.couleur?.let { put("couleur", it) }
        put("entreeMillis", p.entreeMillis); p.sortieMillis?.let { put("sortieMillis", it) }
        p.montant?.let { put("montant", it) }; p.operationId?.let { put("operationId", it) }
        // sansPayer is always written; versPassage reads it with a false default so older entries
        // without the key count as paid.
        put("sansPayer", p.sansPayer); p.modifiePar?.let { put("modifiePar", it) }
        put("creeLe", p.creeLe); put("modifieLe", p.modifieLe)
        p.supprimeLe?.let { put("supprimeLe", it) }
    }

    /**
     * Optional texts go through texteOpt, so an empty plaqueRemorque written as "" reads back as
     * null.
     */
    fun versPassage(o: JsonObjet): Passage? = Passage(
        id = o.idOuNull() ?: return null, numero = o.optInt("numero"), prefixe = o.texteOpt("prefixe"),
        typeEnginId = o.optString("typeEnginId"),
        plaque = o.optString("plaque"), plaqueRemorque = o.texteOpt("plaqueRemorque"),
        photo = o.texteOpt("photo"), couleur = o.texteOpt("couleur"),
        entreeMillis = o.optLong("entreeMillis"), sortieMillis = o.longOpt("sortieMillis"),
        montant = o.longOpt("montant"), operationId = o.texteOpt("operationId"),
        sansPayer = o.optBoolean("sansPayer", false), modifiePar = o.texteOpt("modifiePar"),
        creeLe = o.optLong("creeLe"), modifieLe = o.optLong("modifieLe"),
        supprimeLe = o.longOpt("supprimeLe"),
    )

    fun deObjectif(o: Objectif) = JsonObjet().apply {
        put("id", o.id); put("nom", o.nom); put("dessin", o.dessin); put("cible", o.cible)
        // Dates are written with LocalDate.toString, the ISO text that LocalDate.parse reads back
        // in versObjectif.
        put("deja", o.deja); put("creation", o.creation.toString()); put("fin", o.fin.toString())
        put("rythme", o.rythme.name); put("montant", o.montant)
        // The optional Rattrapage is flattened into three top-level keys; versObjectif rebuilds it
        // only when all three can be read.
        o.rattrapage?.let {
            put("rattrapageMontant", it.montant)
            put("rattrapageDepuis", it.depuis.toString())
            put("rattrapageJusquau", it.jusquau.toString())
        }
        // serieDepuis is always written; older files without it get the creation date on reading.
        put("serieDepuis", o.serieDepuis.toString())
        put("lieu", o.lieu.name)
        o.compteId?.let { put("compteId", it) }
        o.cadenasJusquau?.let { put("cadenasJusquau", it.toString()) }
        o.temoinNom?.let { put("temoinNom", it) }
        o.temoinNumero?.let { put("temoinNumero", it) }
        o.atteintLe?.let { put("atteintLe", it) }
        put("creeLe", o.creeLe); put("modifieLe", o.modifieLe)
        o.supprimeLe?.let { put("supprimeLe", it) }
    }

    /**
     * creation and fin are parsed without a fallback, so a goal with a missing or malformed date
     * throws here and tableau drops it; the other dates use jourOpt and just become null.
     */
    fun versObjectif(o: JsonObjet): Objectif? {
        val id = o.idOuNull() ?: return null
        val creation = LocalDate.parse(o.optString("creation"))
        // The presence of rattrapageMontant decides whether a catch-up is attempted at all.
        val rattrapageMontant = o.longOpt("rattrapageMontant")
        return Objectif(
            id = id, nom = o.optString("nom"), dessin = o.optString("dessin"), null,
            cible = o.optLong("cible"), deja = o.optLong("deja"),
            creation = creation, fin = LocalDate.parse(o.optString("fin")),
            rythme = Rythme.entries.firstOrNull { it.name == o.optString("rythme") } ?: Rythme.SEMAINE,
            montant = o.optLong("montant"),
            rattrapage = rattrapageMontant?.let {
                // If the amount is present but either date is missing or malformed, e.g.
                // rattrapageJusquau absent, the rattrapage is null instead of a half-built one.
                val depuis = o.jourOpt("rattrapageDepuis"); val jusqu = o.jourOpt("rattrapageJusquau")
                if (depuis != null && jusqu != null) Rattrapage(it, depuis, jusqu) else null
            },
            serieDepuis = o.jourOpt("serieDepuis") ?: creation,
            lieu = LieuEpargne.entries.firstOrNull { it.name == o.optString("lieu") } ?: LieuEpargne.PORTEFEUILLE,
            compteId = o.texteOpt("compteId"),
            cadenasJusquau = o.jourOpt("cadenasJusquau"),
            temoinNom = o.texteOpt("temoinNom"), temoinNumero = o.texteOpt("temoinNumero"),
            atteintLe = o.longOpt("atteintLe"),
            creeLe = o.optLong("creeLe"), modifieLe = o.optLong("modifieLe")
                , supprimeLe = o.longOpt("supprimeLe"),
        )
    }

    /**
     * Parsing errors are swallowed here, so an unreadable optional date becomes null instead of
     * dropping the whole element.
     */
    fun JsonObjet.jourOpt(nom: String): LocalDate? =
        texteOpt(nom)?.let { runCatching { LocalDate.parse(it) }.getOrNull() }

    fun deVersement(v: Versement) = JsonObjet().apply {
        // objectifId and montant are always written; operationId only when the deposit is linked
        // to an operation.
        put("id", v.id); put("objectifId", v.objectifId); put("montant", v.montant)
        put("dateMillis", v.dateMillis); v.operationId?.let { put("operationId", it) }
        put("source", v.source.name)
        put("creeLe", v.creeLe); put("modifieLe", v.modifieLe)
        v.supprimeLe?.let { put("supprimeLe", it) }
    }

    /**
     * An unknown or missing source name reads back as MAIN.
     */
    fun versVersement(o: JsonObjet): Versement? = Versement(
        id = o.idOuNull() ?: return null, objectifId = o.optString("objectifId"),
        montant = o.optLong("montant"), dateMillis = o.optLong("dateMillis"),
        operationId = o.texteOpt("operationId"),
        source = SourceVersement.entries.firstOrNull { it.name == o.optString("source") } ?: SourceVersement.MAIN,
        creeLe = o.optLong("creeLe"), modifieLe = o.optLong("modifieLe")
            , supprimeLe = o.longOpt("supprimeLe"),
    )

    /**
     * ifBlank also replaces an empty stored icone with "tag", and an unknown pour becomes TOUS.
     */
    fun versCategorie(o: JsonObjet): Categorie? = Categorie(
        id        = o.idOuNull() ?: return null,
        nom       = o.optString("nom"),
        icone     = o.optString("icone").ifBlank { "tag" },
        pour      = runCatching { PourFlux.valueOf(o.optString("pour")) }.getOrDefault(PourFlux.TOUS),
        creeLe    = o.optLong("creeLe"),
        modifieLe = o.optLong("modifieLe"),
        supprimeLe = o.longOpt("supprimeLe"),
    )

    /**
     * Only the id is required; telephone and activite may come back null.
     */
    fun versPersonne(o: JsonObjet): Personne? = Personne(
        id        = o.idOuNull() ?: return null,
        nom       = o.optString("nom"),
        creeLe    = o.optLong("creeLe"),
        modifieLe = o.optLong("modifieLe"),
        supprimeLe = o.longOpt("supprimeLe"),
        telephone = o.texteOpt("telephone"),
        activite  = o.texteOpt("activite")?.let { n -> Activite.entries.firstOrNull { it.name == n } },
    )

    /**
     * Most references are read with texteOpt, so blank ids such as categorieId "" come back as
     * null.
     */
    fun versOperation(o: JsonObjet): Operation? = Operation(
        id         = o.idOuNull() ?: return null,
        compteId   = o.optString("compteId"),
        type       = runCatching { TypeOperation.valueOf(o.optString("type")) }
                         .getOrDefault(TypeOperation.SORTIE),
        montant    = o.optLong("montant"),
        designation = o.texteOpt("designation"),
        categorieId = o.texteOpt("categorieId"),
        personneId  = o.texteOpt("personneId"),
        detteId     = o.texteOpt("detteId"),
        roleDette   = runCatching { RoleDette.valueOf(o.optString("roleDette")) }.getOrNull(),
        transfertId = o.texteOpt("transfertId"),
        dateMillis = o.optLong("dateMillis"),
        creeLe     = o.optLong("creeLe"),
        modifieLe  = o.optLong("modifieLe"),
        supprimeLe = o.longOpt("supprimeLe"),
        modifiePar = o.texteOpt("modifiePar"),
        commission = o.longOpt("commission"),
        numeroClient = o.texteOpt("numeroClient"),
        referenceOperateur = o.texteOpt("referenceOperateur"),
        moyen      = MoyenPaiement.lire(o.texteOpt("moyen")),
    )

    /**
     * The rappels array is fetched before building the Dette so that a missing array simply gives
     * an empty set.
     */
    fun versDette(o: JsonObjet): Dette? {
        // When the key is absent, optJSONArray is expected to give null, which the buildSet below
        // turns into an empty set.
        val rappels = o.optJSONArray("rappels")
        return Dette(
            id                = o.idOuNull() ?: return null,
            sens              = runCatching { SensDette.valueOf(o.optString("sens")) }
                                    .getOrDefault(SensDette.ON_ME_DOIT),
            montantInitial    = o.optLong("montantInitial"),
            personneId        = o.texteOpt("personneId"),
            compteConcerneId  = o.texteOpt("compteConcerneId"),
            motif             = o.texteOpt("motif"),
            echeanceMillis    = o.longOpt("echeanceMillis"),
            rappel            = o.optBoolean("rappel"),
            rappels           = buildSet { if (rappels != null) for (i in 0 until rappels.length()) add(rappels.optInt(i)) },
            dateMillis        = o.optLong("dateMillis"),
            creeLe            = o.optLong("creeLe"),
            modifieLe         = o.optLong("modifieLe"),
            supprimeLe        = o.longOpt("supprimeLe"),
        )
    }

    /**
     * stock is read with optInt and prix with optLong; only prixAchat, rayonId, seuilAlerte and
     * reference can come back null.
     */
    fun versArticle(o: JsonObjet): Article? = Article(
        id         = o.idOuNull() ?: return null,
        nom        = o.optString("nom"),
        prix       = o.optLong("prix"),
        prixAchat  = o.longOpt("prixAchat"),
        stock      = o.optInt("stock"),
        rayonId    = o.texteOpt("rayonId"),
        seuilAlerte = if (o.has("seuilAlerte")) o.optInt("seuilAlerte") else null,
        reference  = o.texteOpt("reference"),
        creeLe     = o.optLong("creeLe"),
        modifieLe  = o.optLong("modifieLe"),
        supprimeLe = o.longOpt("supprimeLe"),
    )

    /**
     * remisePourcent uses has() so that a missing percentage stays null, distinct from any number
     * the optInt default would give.
     */
    fun versVente(o: JsonObjet): Vente? = Vente(
        id          = o.idOuNull() ?: return null,
        numero      = o.optInt("numero"),
        prefixe     = o.texteOpt("prefixe"),
        operationId = o.texteOpt("operationId"),
        remise      = o.optLong("remise"),
        remisePourcent = if (o.has("remisePourcent")) o.optInt("remisePourcent") else null,
        modifiePar  = o.texteOpt("modifiePar"),
        remisePar   = o.texteOpt("remisePar"),
        creeLe      = o.optLong("creeLe"),
        modifieLe   = o.optLong("modifieLe"),
        supprimeLe  = o.longOpt("supprimeLe"),
        annulePar   = o.texteOpt("annulePar"),
        gracie      = o.optLong("gracie"),
        graciePar   = o.texteOpt("graciePar"),
        gracieLe    = o.longOpt("gracieLe"),
    )

    /**
     * Lines are not checked against their sale here; a line whose venteId names no sale is still
     * returned.
     */
    fun versLigneVente(o: JsonObjet): LigneVente? = LigneVente(
        id           = o.idOuNull() ?: return null,
        venteId      = o.optString("venteId"),
        designation  = o.optString("designation"),
        quantite     = o.optInt("quantite"),
        prixUnitaire = o.optLong("prixUnitaire"),
        articleId    = o.texteOpt("articleId"),
        creeLe       = o.optLong("creeLe"),
        modifieLe    = o.optLong("modifieLe"),
        supprimeLe   = o.longOpt("supprimeLe"),
        renduPar     = o.texteOpt("renduPar"),
    )

    /**
     * An operator without an id is skipped before anything else is read.
     */
    private fun versOperateur(o: JsonObjet): Operateur? {
        val id = o.idOuNull() ?: return null
        // droits may be absent, in which case the operator ends up with no rights at all.
        val droits = o.optJSONArray("droits")
        return Operateur(
            id         = id,
            nom        = o.optString("nom"),
            codeHash   = o.optString("codeHash"),
            codeSel    = o.optString("codeSel"),
            codeIterations = o.optInt("codeIterations"),
            droits     = buildSet {
                if (droits != null)
                    for (i in 0 until droits.length())
                        // Each name is matched against Droit.entries; unknown or non-string
                        // entries are skipped, and duplicates collapse in the set.
                        Droit.entries.firstOrNull { it.name == droits.optString(i) }?.let(::add)
            },
            creeLe     = o.optLong("creeLe"),
            modifieLe  = o.optLong("modifieLe"),
            supprimeLe = o.longOpt("supprimeLe"),
        )
    }

    /**
     * Written as the app key and required by lire, so a JSON file from elsewhere is refused.
     */
    private const val APP = "geze"
    // Version du format écrit ; une sauvegarde d'un format plus récent est refusée.
    private const val FORMAT = 6
}
