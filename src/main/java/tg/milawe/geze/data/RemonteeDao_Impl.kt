package tg.milawe.geze.data

import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import javax.`annotation`.processing.Generated
import kotlin.reflect.KClass

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
class RemonteeDao_Impl(
  __db: RoomDatabase,
) : RemonteeDao {
  private val __db: RoomDatabase
  init {
    this.__db = __db
  }

  public override suspend fun comptes(): List<CompteE> {
    val _sql: String = "SELECT * FROM comptes"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfNom: Int = getColumnIndexOrThrow(_stmt, "nom")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfSource: Int = getColumnIndexOrThrow(_stmt, "source")
        val _columnIndexOfSoldeInitial: Int = getColumnIndexOrThrow(_stmt, "soldeInitial")
        val _columnIndexOfCreeLe: Int = getColumnIndexOrThrow(_stmt, "creeLe")
        val _columnIndexOfModifieLe: Int = getColumnIndexOrThrow(_stmt, "modifieLe")
        val _columnIndexOfSupprimeLe: Int = getColumnIndexOrThrow(_stmt, "supprimeLe")
        val _columnIndexOfActivite: Int = getColumnIndexOrThrow(_stmt, "activite")
        val _columnIndexOfCoutEstime: Int = getColumnIndexOrThrow(_stmt, "coutEstime")
        val _result: MutableList<CompteE> = mutableListOf<CompteE>()
        while (_stmt.step()) {
          val _item: CompteE
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpNom: String
          _tmpNom = _stmt.getText(_columnIndexOfNom)
          val _tmpType: String
          _tmpType = _stmt.getText(_columnIndexOfType)
          val _tmpSource: String
          _tmpSource = _stmt.getText(_columnIndexOfSource)
          val _tmpSoldeInitial: Long
          _tmpSoldeInitial = _stmt.getLong(_columnIndexOfSoldeInitial)
          val _tmpCreeLe: Long
          _tmpCreeLe = _stmt.getLong(_columnIndexOfCreeLe)
          val _tmpModifieLe: Long
          _tmpModifieLe = _stmt.getLong(_columnIndexOfModifieLe)
          val _tmpSupprimeLe: Long?
          if (_stmt.isNull(_columnIndexOfSupprimeLe)) {
            _tmpSupprimeLe = null
          } else {
            _tmpSupprimeLe = _stmt.getLong(_columnIndexOfSupprimeLe)
          }
          val _tmpActivite: String
          _tmpActivite = _stmt.getText(_columnIndexOfActivite)
          val _tmpCoutEstime: Long?
          if (_stmt.isNull(_columnIndexOfCoutEstime)) {
            _tmpCoutEstime = null
          } else {
            _tmpCoutEstime = _stmt.getLong(_columnIndexOfCoutEstime)
          }
          _item = CompteE(_tmpId,_tmpNom,_tmpType,_tmpSource,_tmpSoldeInitial,_tmpCreeLe,_tmpModifieLe,_tmpSupprimeLe,_tmpActivite,_tmpCoutEstime)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun servicesCaisse(): List<ServiceCaisseE> {
    val _sql: String = "SELECT * FROM services_caisse"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCompteId: Int = getColumnIndexOrThrow(_stmt, "compteId")
        val _columnIndexOfOperateurId: Int = getColumnIndexOrThrow(_stmt, "operateurId")
        val _columnIndexOfFondOuverture: Int = getColumnIndexOrThrow(_stmt, "fondOuverture")
        val _columnIndexOfOuvertLe: Int = getColumnIndexOrThrow(_stmt, "ouvertLe")
        val _columnIndexOfFermeLe: Int = getColumnIndexOrThrow(_stmt, "fermeLe")
        val _columnIndexOfMontantCompte: Int = getColumnIndexOrThrow(_stmt, "montantCompte")
        val _columnIndexOfAttendu: Int = getColumnIndexOrThrow(_stmt, "attendu")
        val _columnIndexOfFermeture: Int = getColumnIndexOrThrow(_stmt, "fermeture")
        val _columnIndexOfCreeLe: Int = getColumnIndexOrThrow(_stmt, "creeLe")
        val _columnIndexOfModifieLe: Int = getColumnIndexOrThrow(_stmt, "modifieLe")
        val _columnIndexOfSupprimeLe: Int = getColumnIndexOrThrow(_stmt, "supprimeLe")
        val _result: MutableList<ServiceCaisseE> = mutableListOf<ServiceCaisseE>()
        while (_stmt.step()) {
          val _item: ServiceCaisseE
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpCompteId: String
          _tmpCompteId = _stmt.getText(_columnIndexOfCompteId)
          val _tmpOperateurId: String
          _tmpOperateurId = _stmt.getText(_columnIndexOfOperateurId)
          val _tmpFondOuverture: Long
          _tmpFondOuverture = _stmt.getLong(_columnIndexOfFondOuverture)
          val _tmpOuvertLe: Long
          _tmpOuvertLe = _stmt.getLong(_columnIndexOfOuvertLe)
          val _tmpFermeLe: Long?
          if (_stmt.isNull(_columnIndexOfFermeLe)) {
            _tmpFermeLe = null
          } else {
            _tmpFermeLe = _stmt.getLong(_columnIndexOfFermeLe)
          }
          val _tmpMontantCompte: Long?
          if (_stmt.isNull(_columnIndexOfMontantCompte)) {
            _tmpMontantCompte = null
          } else {
            _tmpMontantCompte = _stmt.getLong(_columnIndexOfMontantCompte)
          }
          val _tmpAttendu: Long?
          if (_stmt.isNull(_columnIndexOfAttendu)) {
            _tmpAttendu = null
          } else {
            _tmpAttendu = _stmt.getLong(_columnIndexOfAttendu)
          }
          val _tmpFermeture: String?
          if (_stmt.isNull(_columnIndexOfFermeture)) {
            _tmpFermeture = null
          } else {
            _tmpFermeture = _stmt.getText(_columnIndexOfFermeture)
          }
          val _tmpCreeLe: Long
          _tmpCreeLe = _stmt.getLong(_columnIndexOfCreeLe)
          val _tmpModifieLe: Long
          _tmpModifieLe = _stmt.getLong(_columnIndexOfModifieLe)
          val _tmpSupprimeLe: Long?
          if (_stmt.isNull(_columnIndexOfSupprimeLe)) {
            _tmpSupprimeLe = null
          } else {
            _tmpSupprimeLe = _stmt.getLong(_columnIndexOfSupprimeLe)
          }
          _item = ServiceCaisseE(_tmpId,_tmpCompteId,_tmpOperateurId,_tmpFondOuverture,_tmpOuvertLe,_tmpFermeLe,_tmpMontantCompte,_tmpAttendu,_tmpFermeture,_tmpCreeLe,_tmpModifieLe,_tmpSupprimeLe)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun typesEngin(): List<TypeEnginE> {
    val _sql: String = "SELECT * FROM types_engin"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfNom: Int = getColumnIndexOrThrow(_stmt, "nom")
        val _columnIndexOfIcone: Int = getColumnIndexOrThrow(_stmt, "icone")
        val _columnIndexOfMode: Int = getColumnIndexOrThrow(_stmt, "mode")
        val _columnIndexOfPrixPassage: Int = getColumnIndexOrThrow(_stmt, "prixPassage")
        val _columnIndexOfPremiereHeure: Int = getColumnIndexOrThrow(_stmt, "premiereHeure")
        val _columnIndexOfHeureSuivante: Int = getColumnIndexOrThrow(_stmt, "heureSuivante")
        val _columnIndexOfPrixJour: Int = getColumnIndexOrThrow(_stmt, "prixJour")
        val _columnIndexOfOrdre: Int = getColumnIndexOrThrow(_stmt, "ordre")
        val _columnIndexOfCreeLe: Int = getColumnIndexOrThrow(_stmt, "creeLe")
        val _columnIndexOfModifieLe: Int = getColumnIndexOrThrow(_stmt, "modifieLe")
        val _columnIndexOfSupprimeLe: Int = getColumnIndexOrThrow(_stmt, "supprimeLe")
        val _result: MutableList<TypeEnginE> = mutableListOf<TypeEnginE>()
        while (_stmt.step()) {
          val _item: TypeEnginE
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpNom: String
          _tmpNom = _stmt.getText(_columnIndexOfNom)
          val _tmpIcone: String
          _tmpIcone = _stmt.getText(_columnIndexOfIcone)
          val _tmpMode: String
          _tmpMode = _stmt.getText(_columnIndexOfMode)
          val _tmpPrixPassage: Long
          _tmpPrixPassage = _stmt.getLong(_columnIndexOfPrixPassage)
          val _tmpPremiereHeure: Long
          _tmpPremiereHeure = _stmt.getLong(_columnIndexOfPremiereHeure)
          val _tmpHeureSuivante: Long
          _tmpHeureSuivante = _stmt.getLong(_columnIndexOfHeureSuivante)
          val _tmpPrixJour: Long
          _tmpPrixJour = _stmt.getLong(_columnIndexOfPrixJour)
          val _tmpOrdre: Int
          _tmpOrdre = _stmt.getLong(_columnIndexOfOrdre).toInt()
          val _tmpCreeLe: Long
          _tmpCreeLe = _stmt.getLong(_columnIndexOfCreeLe)
          val _tmpModifieLe: Long
          _tmpModifieLe = _stmt.getLong(_columnIndexOfModifieLe)
          val _tmpSupprimeLe: Long?
          if (_stmt.isNull(_columnIndexOfSupprimeLe)) {
            _tmpSupprimeLe = null
          } else {
            _tmpSupprimeLe = _stmt.getLong(_columnIndexOfSupprimeLe)
          }
          _item = TypeEnginE(_tmpId,_tmpNom,_tmpIcone,_tmpMode,_tmpPrixPassage,_tmpPremiereHeure,_tmpHeureSuivante,_tmpPrixJour,_tmpOrdre,_tmpCreeLe,_tmpModifieLe,_tmpSupprimeLe)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun passages(): List<PassageE> {
    val _sql: String = "SELECT * FROM passages"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfNumero: Int = getColumnIndexOrThrow(_stmt, "numero")
        val _columnIndexOfPrefixe: Int = getColumnIndexOrThrow(_stmt, "prefixe")
        val _columnIndexOfTypeEnginId: Int = getColumnIndexOrThrow(_stmt, "typeEnginId")
        val _columnIndexOfPlaque: Int = getColumnIndexOrThrow(_stmt, "plaque")
        val _columnIndexOfPlaqueRemorque: Int = getColumnIndexOrThrow(_stmt, "plaqueRemorque")
        val _columnIndexOfPhoto: Int = getColumnIndexOrThrow(_stmt, "photo")
        val _columnIndexOfCouleur: Int = getColumnIndexOrThrow(_stmt, "couleur")
        val _columnIndexOfEntreeMillis: Int = getColumnIndexOrThrow(_stmt, "entreeMillis")
        val _columnIndexOfSortieMillis: Int = getColumnIndexOrThrow(_stmt, "sortieMillis")
        val _columnIndexOfMontant: Int = getColumnIndexOrThrow(_stmt, "montant")
        val _columnIndexOfOperationId: Int = getColumnIndexOrThrow(_stmt, "operationId")
        val _columnIndexOfSansPayer: Int = getColumnIndexOrThrow(_stmt, "sansPayer")
        val _columnIndexOfModifiePar: Int = getColumnIndexOrThrow(_stmt, "modifiePar")
        val _columnIndexOfCreeLe: Int = getColumnIndexOrThrow(_stmt, "creeLe")
        val _columnIndexOfModifieLe: Int = getColumnIndexOrThrow(_stmt, "modifieLe")
        val _columnIndexOfSupprimeLe: Int = getColumnIndexOrThrow(_stmt, "supprimeLe")
        val _result: MutableList<PassageE> = mutableListOf<PassageE>()
        while (_stmt.step()) {
          val _item: PassageE
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpNumero: Int
          _tmpNumero = _stmt.getLong(_columnIndexOfNumero).toInt()
          val _tmpPrefixe: String?
          if (_stmt.isNull(_columnIndexOfPrefixe)) {
            _tmpPrefixe = null
          } else {
            _tmpPrefixe = _stmt.getText(_columnIndexOfPrefixe)
          }
          val _tmpTypeEnginId: String
          _tmpTypeEnginId = _stmt.getText(_columnIndexOfTypeEnginId)
          val _tmpPlaque: String
          _tmpPlaque = _stmt.getText(_columnIndexOfPlaque)
          val _tmpPlaqueRemorque: String?
          if (_stmt.isNull(_columnIndexOfPlaqueRemorque)) {
            _tmpPlaqueRemorque = null
          } else {
            _tmpPlaqueRemorque = _stmt.getText(_columnIndexOfPlaqueRemorque)
          }
          val _tmpPhoto: String?
          if (_stmt.isNull(_columnIndexOfPhoto)) {
            _tmpPhoto = null
          } else {
            _tmpPhoto = _stmt.getText(_columnIndexOfPhoto)
          }
          val _tmpCouleur: String?
          if (_stmt.isNull(_columnIndexOfCouleur)) {
            _tmpCouleur = null
          } else {
            _tmpCouleur = _stmt.getText(_columnIndexOfCouleur)
          }
          val _tmpEntreeMillis: Long
          _tmpEntreeMillis = _stmt.getLong(_columnIndexOfEntreeMillis)
          val _tmpSortieMillis: Long?
          if (_stmt.isNull(_columnIndexOfSortieMillis)) {
            _tmpSortieMillis = null
          } else {
            _tmpSortieMillis = _stmt.getLong(_columnIndexOfSortieMillis)
          }
          val _tmpMontant: Long?
          if (_stmt.isNull(_columnIndexOfMontant)) {
            _tmpMontant = null
          } else {
            _tmpMontant = _stmt.getLong(_columnIndexOfMontant)
          }
          val _tmpOperationId: String?
          if (_stmt.isNull(_columnIndexOfOperationId)) {
            _tmpOperationId = null
          } else {
            _tmpOperationId = _stmt.getText(_columnIndexOfOperationId)
          }
          val _tmpSansPayer: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfSansPayer).toInt()
          _tmpSansPayer = _tmp != 0
          val _tmpModifiePar: String?
          if (_stmt.isNull(_columnIndexOfModifiePar)) {
            _tmpModifiePar = null
          } else {
            _tmpModifiePar = _stmt.getText(_columnIndexOfModifiePar)
          }
          val _tmpCreeLe: Long
          _tmpCreeLe = _stmt.getLong(_columnIndexOfCreeLe)
          val _tmpModifieLe: Long
          _tmpModifieLe = _stmt.getLong(_columnIndexOfModifieLe)
          val _tmpSupprimeLe: Long?
          if (_stmt.isNull(_columnIndexOfSupprimeLe)) {
            _tmpSupprimeLe = null
          } else {
            _tmpSupprimeLe = _stmt.getLong(_columnIndexOfSupprimeLe)
          }
          _item = PassageE(_tmpId,_tmpNumero,_tmpPrefixe,_tmpTypeEnginId,_tmpPlaque,_tmpPlaqueRemorque,_tmpPhoto,_tmpCouleur,_tmpEntreeMillis,_tmpSortieMillis,_tmpMontant,_tmpOperationId,_tmpSansPayer,_tmpModifiePar,_tmpCreeLe,_tmpModifieLe,_tmpSupprimeLe)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun categories(): List<CategorieE> {
    val _sql: String = "SELECT * FROM categories"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfNom: Int = getColumnIndexOrThrow(_stmt, "nom")
        val _columnIndexOfIcone: Int = getColumnIndexOrThrow(_stmt, "icone")
        val _columnIndexOfPour: Int = getColumnIndexOrThrow(_stmt, "pour")
        val _columnIndexOfCreeLe: Int = getColumnIndexOrThrow(_stmt, "creeLe")
        val _columnIndexOfModifieLe: Int = getColumnIndexOrThrow(_stmt, "modifieLe")
        val _columnIndexOfSupprimeLe: Int = getColumnIndexOrThrow(_stmt, "supprimeLe")
        val _result: MutableList<CategorieE> = mutableListOf<CategorieE>()
        while (_stmt.step()) {
          val _item: CategorieE
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpNom: String
          _tmpNom = _stmt.getText(_columnIndexOfNom)
          val _tmpIcone: String
          _tmpIcone = _stmt.getText(_columnIndexOfIcone)
          val _tmpPour: String
          _tmpPour = _stmt.getText(_columnIndexOfPour)
          val _tmpCreeLe: Long
          _tmpCreeLe = _stmt.getLong(_columnIndexOfCreeLe)
          val _tmpModifieLe: Long
          _tmpModifieLe = _stmt.getLong(_columnIndexOfModifieLe)
          val _tmpSupprimeLe: Long?
          if (_stmt.isNull(_columnIndexOfSupprimeLe)) {
            _tmpSupprimeLe = null
          } else {
            _tmpSupprimeLe = _stmt.getLong(_columnIndexOfSupprimeLe)
          }
          _item = CategorieE(_tmpId,_tmpNom,_tmpIcone,_tmpPour,_tmpCreeLe,_tmpModifieLe,_tmpSupprimeLe)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun personnes(): List<PersonneE> {
    val _sql: String = "SELECT * FROM personnes"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfNom: Int = getColumnIndexOrThrow(_stmt, "nom")
        val _columnIndexOfCreeLe: Int = getColumnIndexOrThrow(_stmt, "creeLe")
        val _columnIndexOfModifieLe: Int = getColumnIndexOrThrow(_stmt, "modifieLe")
        val _columnIndexOfSupprimeLe: Int = getColumnIndexOrThrow(_stmt, "supprimeLe")
        val _columnIndexOfTelephone: Int = getColumnIndexOrThrow(_stmt, "telephone")
        val _columnIndexOfActivite: Int = getColumnIndexOrThrow(_stmt, "activite")
        val _result: MutableList<PersonneE> = mutableListOf<PersonneE>()
        while (_stmt.step()) {
          val _item: PersonneE
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpNom: String
          _tmpNom = _stmt.getText(_columnIndexOfNom)
          val _tmpCreeLe: Long
          _tmpCreeLe = _stmt.getLong(_columnIndexOfCreeLe)
          val _tmpModifieLe: Long
          _tmpModifieLe = _stmt.getLong(_columnIndexOfModifieLe)
          val _tmpSupprimeLe: Long?
          if (_stmt.isNull(_columnIndexOfSupprimeLe)) {
            _tmpSupprimeLe = null
          } else {
            _tmpSupprimeLe = _stmt.getLong(_columnIndexOfSupprimeLe)
          }
          val _tmpTelephone: String?
          if (_stmt.isNull(_columnIndexOfTelephone)) {
            _tmpTelephone = null
          } else {
            _tmpTelephone = _stmt.getText(_columnIndexOfTelephone)
          }
          val _tmpActivite: String?
          if (_stmt.isNull(_columnIndexOfActivite)) {
            _tmpActivite = null
          } else {
            _tmpActivite = _stmt.getText(_columnIndexOfActivite)
          }
          _item = PersonneE(_tmpId,_tmpNom,_tmpCreeLe,_tmpModifieLe,_tmpSupprimeLe,_tmpTelephone,_tmpActivite)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun operations(): List<OperationE> {
    val _sql: String = "SELECT * FROM operations"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCompteId: Int = getColumnIndexOrThrow(_stmt, "compteId")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfMontant: Int = getColumnIndexOrThrow(_stmt, "montant")
        val _columnIndexOfDesignation: Int = getColumnIndexOrThrow(_stmt, "designation")
        val _columnIndexOfCategorieId: Int = getColumnIndexOrThrow(_stmt, "categorieId")
        val _columnIndexOfPersonneId: Int = getColumnIndexOrThrow(_stmt, "personneId")
        val _columnIndexOfDetteId: Int = getColumnIndexOrThrow(_stmt, "detteId")
        val _columnIndexOfRoleDette: Int = getColumnIndexOrThrow(_stmt, "roleDette")
        val _columnIndexOfTransfertId: Int = getColumnIndexOrThrow(_stmt, "transfertId")
        val _columnIndexOfDateMillis: Int = getColumnIndexOrThrow(_stmt, "dateMillis")
        val _columnIndexOfCreeLe: Int = getColumnIndexOrThrow(_stmt, "creeLe")
        val _columnIndexOfModifieLe: Int = getColumnIndexOrThrow(_stmt, "modifieLe")
        val _columnIndexOfSupprimeLe: Int = getColumnIndexOrThrow(_stmt, "supprimeLe")
        val _columnIndexOfModifiePar: Int = getColumnIndexOrThrow(_stmt, "modifiePar")
        val _columnIndexOfCommission: Int = getColumnIndexOrThrow(_stmt, "commission")
        val _columnIndexOfNumeroClient: Int = getColumnIndexOrThrow(_stmt, "numeroClient")
        val _columnIndexOfReferenceOperateur: Int = getColumnIndexOrThrow(_stmt, "referenceOperateur")
        val _columnIndexOfMoyen: Int = getColumnIndexOrThrow(_stmt, "moyen")
        val _result: MutableList<OperationE> = mutableListOf<OperationE>()
        while (_stmt.step()) {
          val _item: OperationE
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpCompteId: String
          _tmpCompteId = _stmt.getText(_columnIndexOfCompteId)
          val _tmpType: String
          _tmpType = _stmt.getText(_columnIndexOfType)
          val _tmpMontant: Long
          _tmpMontant = _stmt.getLong(_columnIndexOfMontant)
          val _tmpDesignation: String?
          if (_stmt.isNull(_columnIndexOfDesignation)) {
            _tmpDesignation = null
          } else {
            _tmpDesignation = _stmt.getText(_columnIndexOfDesignation)
          }
          val _tmpCategorieId: String?
          if (_stmt.isNull(_columnIndexOfCategorieId)) {
            _tmpCategorieId = null
          } else {
            _tmpCategorieId = _stmt.getText(_columnIndexOfCategorieId)
          }
          val _tmpPersonneId: String?
          if (_stmt.isNull(_columnIndexOfPersonneId)) {
            _tmpPersonneId = null
          } else {
            _tmpPersonneId = _stmt.getText(_columnIndexOfPersonneId)
          }
          val _tmpDetteId: String?
          if (_stmt.isNull(_columnIndexOfDetteId)) {
            _tmpDetteId = null
          } else {
            _tmpDetteId = _stmt.getText(_columnIndexOfDetteId)
          }
          val _tmpRoleDette: String?
          if (_stmt.isNull(_columnIndexOfRoleDette)) {
            _tmpRoleDette = null
          } else {
            _tmpRoleDette = _stmt.getText(_columnIndexOfRoleDette)
          }
          val _tmpTransfertId: String?
          if (_stmt.isNull(_columnIndexOfTransfertId)) {
            _tmpTransfertId = null
          } else {
            _tmpTransfertId = _stmt.getText(_columnIndexOfTransfertId)
          }
          val _tmpDateMillis: Long
          _tmpDateMillis = _stmt.getLong(_columnIndexOfDateMillis)
          val _tmpCreeLe: Long
          _tmpCreeLe = _stmt.getLong(_columnIndexOfCreeLe)
          val _tmpModifieLe: Long
          _tmpModifieLe = _stmt.getLong(_columnIndexOfModifieLe)
          val _tmpSupprimeLe: Long?
          if (_stmt.isNull(_columnIndexOfSupprimeLe)) {
            _tmpSupprimeLe = null
          } else {
            _tmpSupprimeLe = _stmt.getLong(_columnIndexOfSupprimeLe)
          }
          val _tmpModifiePar: String?
          if (_stmt.isNull(_columnIndexOfModifiePar)) {
            _tmpModifiePar = null
          } else {
            _tmpModifiePar = _stmt.getText(_columnIndexOfModifiePar)
          }
          val _tmpCommission: Long?
          if (_stmt.isNull(_columnIndexOfCommission)) {
            _tmpCommission = null
          } else {
            _tmpCommission = _stmt.getLong(_columnIndexOfCommission)
          }
          val _tmpNumeroClient: String?
          if (_stmt.isNull(_columnIndexOfNumeroClient)) {
            _tmpNumeroClient = null
          } else {
            _tmpNumeroClient = _stmt.getText(_columnIndexOfNumeroClient)
          }
          val _tmpReferenceOperateur: String?
          if (_stmt.isNull(_columnIndexOfReferenceOperateur)) {
            _tmpReferenceOperateur = null
          } else {
            _tmpReferenceOperateur = _stmt.getText(_columnIndexOfReferenceOperateur)
          }
          val _tmpMoyen: String?
          if (_stmt.isNull(_columnIndexOfMoyen)) {
            _tmpMoyen = null
          } else {
            _tmpMoyen = _stmt.getText(_columnIndexOfMoyen)
          }
          _item = OperationE(_tmpId,_tmpCompteId,_tmpType,_tmpMontant,_tmpDesignation,_tmpCategorieId,_tmpPersonneId,_tmpDetteId,_tmpRoleDette,_tmpTransfertId,_tmpDateMillis,_tmpCreeLe,_tmpModifieLe,_tmpSupprimeLe,_tmpModifiePar,_tmpCommission,_tmpNumeroClient,_tmpReferenceOperateur,_tmpMoyen)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun dettes(): List<DetteE> {
    val _sql: String = "SELECT * FROM dettes"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSens: Int = getColumnIndexOrThrow(_stmt, "sens")
        val _columnIndexOfMontantInitial: Int = getColumnIndexOrThrow(_stmt, "montantInitial")
        val _columnIndexOfPersonneId: Int = getColumnIndexOrThrow(_stmt, "personneId")
        val _columnIndexOfCompteConcerneId: Int = getColumnIndexOrThrow(_stmt, "compteConcerneId")
        val _columnIndexOfMotif: Int = getColumnIndexOrThrow(_stmt, "motif")
        val _columnIndexOfEcheanceMillis: Int = getColumnIndexOrThrow(_stmt, "echeanceMillis")
        val _columnIndexOfRappel: Int = getColumnIndexOrThrow(_stmt, "rappel")
        val _columnIndexOfRappelsJours: Int = getColumnIndexOrThrow(_stmt, "rappelsJours")
        val _columnIndexOfDateMillis: Int = getColumnIndexOrThrow(_stmt, "dateMillis")
        val _columnIndexOfCreeLe: Int = getColumnIndexOrThrow(_stmt, "creeLe")
        val _columnIndexOfModifieLe: Int = getColumnIndexOrThrow(_stmt, "modifieLe")
        val _columnIndexOfSupprimeLe: Int = getColumnIndexOrThrow(_stmt, "supprimeLe")
        val _result: MutableList<DetteE> = mutableListOf<DetteE>()
        while (_stmt.step()) {
          val _item: DetteE
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpSens: String
          _tmpSens = _stmt.getText(_columnIndexOfSens)
          val _tmpMontantInitial: Long
          _tmpMontantInitial = _stmt.getLong(_columnIndexOfMontantInitial)
          val _tmpPersonneId: String?
          if (_stmt.isNull(_columnIndexOfPersonneId)) {
            _tmpPersonneId = null
          } else {
            _tmpPersonneId = _stmt.getText(_columnIndexOfPersonneId)
          }
          val _tmpCompteConcerneId: String?
          if (_stmt.isNull(_columnIndexOfCompteConcerneId)) {
            _tmpCompteConcerneId = null
          } else {
            _tmpCompteConcerneId = _stmt.getText(_columnIndexOfCompteConcerneId)
          }
          val _tmpMotif: String?
          if (_stmt.isNull(_columnIndexOfMotif)) {
            _tmpMotif = null
          } else {
            _tmpMotif = _stmt.getText(_columnIndexOfMotif)
          }
          val _tmpEcheanceMillis: Long?
          if (_stmt.isNull(_columnIndexOfEcheanceMillis)) {
            _tmpEcheanceMillis = null
          } else {
            _tmpEcheanceMillis = _stmt.getLong(_columnIndexOfEcheanceMillis)
          }
          val _tmpRappel: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfRappel).toInt()
          _tmpRappel = _tmp != 0
          val _tmpRappelsJours: String?
          if (_stmt.isNull(_columnIndexOfRappelsJours)) {
            _tmpRappelsJours = null
          } else {
            _tmpRappelsJours = _stmt.getText(_columnIndexOfRappelsJours)
          }
          val _tmpDateMillis: Long
          _tmpDateMillis = _stmt.getLong(_columnIndexOfDateMillis)
          val _tmpCreeLe: Long
          _tmpCreeLe = _stmt.getLong(_columnIndexOfCreeLe)
          val _tmpModifieLe: Long
          _tmpModifieLe = _stmt.getLong(_columnIndexOfModifieLe)
          val _tmpSupprimeLe: Long?
          if (_stmt.isNull(_columnIndexOfSupprimeLe)) {
            _tmpSupprimeLe = null
          } else {
            _tmpSupprimeLe = _stmt.getLong(_columnIndexOfSupprimeLe)
          }
          _item = DetteE(_tmpId,_tmpSens,_tmpMontantInitial,_tmpPersonneId,_tmpCompteConcerneId,_tmpMotif,_tmpEcheanceMillis,_tmpRappel,_tmpRappelsJours,_tmpDateMillis,_tmpCreeLe,_tmpModifieLe,_tmpSupprimeLe)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun articles(): List<ArticleE> {
    val _sql: String = "SELECT * FROM articles"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfNom: Int = getColumnIndexOrThrow(_stmt, "nom")
        val _columnIndexOfPrix: Int = getColumnIndexOrThrow(_stmt, "prix")
        val _columnIndexOfPrixAchat: Int = getColumnIndexOrThrow(_stmt, "prixAchat")
        val _columnIndexOfStock: Int = getColumnIndexOrThrow(_stmt, "stock")
        val _columnIndexOfCreeLe: Int = getColumnIndexOrThrow(_stmt, "creeLe")
        val _columnIndexOfModifieLe: Int = getColumnIndexOrThrow(_stmt, "modifieLe")
        val _columnIndexOfSupprimeLe: Int = getColumnIndexOrThrow(_stmt, "supprimeLe")
        val _columnIndexOfRayonId: Int = getColumnIndexOrThrow(_stmt, "rayonId")
        val _columnIndexOfPhoto: Int = getColumnIndexOrThrow(_stmt, "photo")
        val _columnIndexOfSeuilAlerte: Int = getColumnIndexOrThrow(_stmt, "seuilAlerte")
        val _columnIndexOfReference: Int = getColumnIndexOrThrow(_stmt, "reference")
        val _result: MutableList<ArticleE> = mutableListOf<ArticleE>()
        while (_stmt.step()) {
          val _item: ArticleE
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpNom: String
          _tmpNom = _stmt.getText(_columnIndexOfNom)
          val _tmpPrix: Long
          _tmpPrix = _stmt.getLong(_columnIndexOfPrix)
          val _tmpPrixAchat: Long?
          if (_stmt.isNull(_columnIndexOfPrixAchat)) {
            _tmpPrixAchat = null
          } else {
            _tmpPrixAchat = _stmt.getLong(_columnIndexOfPrixAchat)
          }
          val _tmpStock: Int
          _tmpStock = _stmt.getLong(_columnIndexOfStock).toInt()
          val _tmpCreeLe: Long
          _tmpCreeLe = _stmt.getLong(_columnIndexOfCreeLe)
          val _tmpModifieLe: Long
          _tmpModifieLe = _stmt.getLong(_columnIndexOfModifieLe)
          val _tmpSupprimeLe: Long?
          if (_stmt.isNull(_columnIndexOfSupprimeLe)) {
            _tmpSupprimeLe = null
          } else {
            _tmpSupprimeLe = _stmt.getLong(_columnIndexOfSupprimeLe)
          }
          val _tmpRayonId: String?
          if (_stmt.isNull(_columnIndexOfRayonId)) {
            _tmpRayonId = null
          } else {
            _tmpRayonId = _stmt.getText(_columnIndexOfRayonId)
          }
          val _tmpPhoto: String?
          if (_stmt.isNull(_columnIndexOfPhoto)) {
            _tmpPhoto = null
          } else {
            _tmpPhoto = _stmt.getText(_columnIndexOfPhoto)
          }
          val _tmpSeuilAlerte: Int?
          if (_stmt.isNull(_columnIndexOfSeuilAlerte)) {
            _tmpSeuilAlerte = null
          } else {
            _tmpSeuilAlerte = _stmt.getLong(_columnIndexOfSeuilAlerte).toInt()
          }
          val _tmpReference: String?
          if (_stmt.isNull(_columnIndexOfReference)) {
            _tmpReference = null
          } else {
            _tmpReference = _stmt.getText(_columnIndexOfReference)
          }
          _item = ArticleE(_tmpId,_tmpNom,_tmpPrix,_tmpPrixAchat,_tmpStock,_tmpCreeLe,_tmpModifieLe,_tmpSupprimeLe,_tmpRayonId,_tmpPhoto,_tmpSeuilAlerte,_tmpReference)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun ventes(): List<VenteE> {
    val _sql: String = "SELECT * FROM ventes"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfNumero: Int = getColumnIndexOrThrow(_stmt, "numero")
        val _columnIndexOfPrefixe: Int = getColumnIndexOrThrow(_stmt, "prefixe")
        val _columnIndexOfOperationId: Int = getColumnIndexOrThrow(_stmt, "operationId")
        val _columnIndexOfRemise: Int = getColumnIndexOrThrow(_stmt, "remise")
        val _columnIndexOfCreeLe: Int = getColumnIndexOrThrow(_stmt, "creeLe")
        val _columnIndexOfModifieLe: Int = getColumnIndexOrThrow(_stmt, "modifieLe")
        val _columnIndexOfSupprimeLe: Int = getColumnIndexOrThrow(_stmt, "supprimeLe")
        val _columnIndexOfRemisePourcent: Int = getColumnIndexOrThrow(_stmt, "remisePourcent")
        val _columnIndexOfModifiePar: Int = getColumnIndexOrThrow(_stmt, "modifiePar")
        val _columnIndexOfRemisePar: Int = getColumnIndexOrThrow(_stmt, "remisePar")
        val _columnIndexOfAnnulePar: Int = getColumnIndexOrThrow(_stmt, "annulePar")
        val _columnIndexOfGracie: Int = getColumnIndexOrThrow(_stmt, "gracie")
        val _columnIndexOfGraciePar: Int = getColumnIndexOrThrow(_stmt, "graciePar")
        val _columnIndexOfGracieLe: Int = getColumnIndexOrThrow(_stmt, "gracieLe")
        val _result: MutableList<VenteE> = mutableListOf<VenteE>()
        while (_stmt.step()) {
          val _item: VenteE
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpNumero: Int
          _tmpNumero = _stmt.getLong(_columnIndexOfNumero).toInt()
          val _tmpPrefixe: String?
          if (_stmt.isNull(_columnIndexOfPrefixe)) {
            _tmpPrefixe = null
          } else {
            _tmpPrefixe = _stmt.getText(_columnIndexOfPrefixe)
          }
          val _tmpOperationId: String?
          if (_stmt.isNull(_columnIndexOfOperationId)) {
            _tmpOperationId = null
          } else {
            _tmpOperationId = _stmt.getText(_columnIndexOfOperationId)
          }
          val _tmpRemise: Long
          _tmpRemise = _stmt.getLong(_columnIndexOfRemise)
          val _tmpCreeLe: Long
          _tmpCreeLe = _stmt.getLong(_columnIndexOfCreeLe)
          val _tmpModifieLe: Long
          _tmpModifieLe = _stmt.getLong(_columnIndexOfModifieLe)
          val _tmpSupprimeLe: Long?
          if (_stmt.isNull(_columnIndexOfSupprimeLe)) {
            _tmpSupprimeLe = null
          } else {
            _tmpSupprimeLe = _stmt.getLong(_columnIndexOfSupprimeLe)
          }
          val _tmpRemisePourcent: Int?
          if (_stmt.isNull(_columnIndexOfRemisePourcent)) {
            _tmpRemisePourcent = null
          } else {
            _tmpRemisePourcent = _stmt.getLong(_columnIndexOfRemisePourcent).toInt()
          }
          val _tmpModifiePar: String?
          if (_stmt.isNull(_columnIndexOfModifiePar)) {
            _tmpModifiePar = null
          } else {
            _tmpModifiePar = _stmt.getText(_columnIndexOfModifiePar)
          }
          val _tmpRemisePar: String?
          if (_stmt.isNull(_columnIndexOfRemisePar)) {
            _tmpRemisePar = null
          } else {
            _tmpRemisePar = _stmt.getText(_columnIndexOfRemisePar)
          }
          val _tmpAnnulePar: String?
          if (_stmt.isNull(_columnIndexOfAnnulePar)) {
            _tmpAnnulePar = null
          } else {
            _tmpAnnulePar = _stmt.getText(_columnIndexOfAnnulePar)
          }
          val _tmpGracie: Long
          _tmpGracie = _stmt.getLong(_columnIndexOfGracie)
          val _tmpGraciePar: String?
          if (_stmt.isNull(_columnIndexOfGraciePar)) {
            _tmpGraciePar = null
          } else {
            _tmpGraciePar = _stmt.getText(_columnIndexOfGraciePar)
          }
          val _tmpGracieLe: Long?
          if (_stmt.isNull(_columnIndexOfGracieLe)) {
            _tmpGracieLe = null
          } else {
            _tmpGracieLe = _stmt.getLong(_columnIndexOfGracieLe)
          }
          _item = VenteE(_tmpId,_tmpNumero,_tmpPrefixe,_tmpOperationId,_tmpRemise,_tmpCreeLe,_tmpModifieLe,_tmpSupprimeLe,_tmpRemisePourcent,_tmpModifiePar,_tmpRemisePar,_tmpAnnulePar,_tmpGracie,_tmpGraciePar,_tmpGracieLe)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun lignesVente(): List<LigneVenteE> {
    val _sql: String = "SELECT * FROM lignes_vente"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfVenteId: Int = getColumnIndexOrThrow(_stmt, "venteId")
        val _columnIndexOfDesignation: Int = getColumnIndexOrThrow(_stmt, "designation")
        val _columnIndexOfQuantite: Int = getColumnIndexOrThrow(_stmt, "quantite")
        val _columnIndexOfPrixUnitaire: Int = getColumnIndexOrThrow(_stmt, "prixUnitaire")
        val _columnIndexOfArticleId: Int = getColumnIndexOrThrow(_stmt, "articleId")
        val _columnIndexOfCreeLe: Int = getColumnIndexOrThrow(_stmt, "creeLe")
        val _columnIndexOfModifieLe: Int = getColumnIndexOrThrow(_stmt, "modifieLe")
        val _columnIndexOfSupprimeLe: Int = getColumnIndexOrThrow(_stmt, "supprimeLe")
        val _columnIndexOfRenduPar: Int = getColumnIndexOrThrow(_stmt, "renduPar")
        val _result: MutableList<LigneVenteE> = mutableListOf<LigneVenteE>()
        while (_stmt.step()) {
          val _item: LigneVenteE
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpVenteId: String
          _tmpVenteId = _stmt.getText(_columnIndexOfVenteId)
          val _tmpDesignation: String
          _tmpDesignation = _stmt.getText(_columnIndexOfDesignation)
          val _tmpQuantite: Int
          _tmpQuantite = _stmt.getLong(_columnIndexOfQuantite).toInt()
          val _tmpPrixUnitaire: Long
          _tmpPrixUnitaire = _stmt.getLong(_columnIndexOfPrixUnitaire)
          val _tmpArticleId: String?
          if (_stmt.isNull(_columnIndexOfArticleId)) {
            _tmpArticleId = null
          } else {
            _tmpArticleId = _stmt.getText(_columnIndexOfArticleId)
          }
          val _tmpCreeLe: Long
          _tmpCreeLe = _stmt.getLong(_columnIndexOfCreeLe)
          val _tmpModifieLe: Long
          _tmpModifieLe = _stmt.getLong(_columnIndexOfModifieLe)
          val _tmpSupprimeLe: Long?
          if (_stmt.isNull(_columnIndexOfSupprimeLe)) {
            _tmpSupprimeLe = null
          } else {
            _tmpSupprimeLe = _stmt.getLong(_columnIndexOfSupprimeLe)
          }
          val _tmpRenduPar: String?
          if (_stmt.isNull(_columnIndexOfRenduPar)) {
            _tmpRenduPar = null
          } else {
            _tmpRenduPar = _stmt.getText(_columnIndexOfRenduPar)
          }
          _item = LigneVenteE(_tmpId,_tmpVenteId,_tmpDesignation,_tmpQuantite,_tmpPrixUnitaire,_tmpArticleId,_tmpCreeLe,_tmpModifieLe,_tmpSupprimeLe,_tmpRenduPar)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun operateurs(): List<OperateurE> {
    val _sql: String = "SELECT * FROM operateurs"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfNom: Int = getColumnIndexOrThrow(_stmt, "nom")
        val _columnIndexOfCodeHash: Int = getColumnIndexOrThrow(_stmt, "codeHash")
        val _columnIndexOfCodeSel: Int = getColumnIndexOrThrow(_stmt, "codeSel")
        val _columnIndexOfCodeIterations: Int = getColumnIndexOrThrow(_stmt, "codeIterations")
        val _columnIndexOfDroits: Int = getColumnIndexOrThrow(_stmt, "droits")
        val _columnIndexOfCreeLe: Int = getColumnIndexOrThrow(_stmt, "creeLe")
        val _columnIndexOfModifieLe: Int = getColumnIndexOrThrow(_stmt, "modifieLe")
        val _columnIndexOfSupprimeLe: Int = getColumnIndexOrThrow(_stmt, "supprimeLe")
        val _result: MutableList<OperateurE> = mutableListOf<OperateurE>()
        while (_stmt.step()) {
          val _item: OperateurE
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpNom: String
          _tmpNom = _stmt.getText(_columnIndexOfNom)
          val _tmpCodeHash: String
          _tmpCodeHash = _stmt.getText(_columnIndexOfCodeHash)
          val _tmpCodeSel: String
          _tmpCodeSel = _stmt.getText(_columnIndexOfCodeSel)
          val _tmpCodeIterations: Int
          _tmpCodeIterations = _stmt.getLong(_columnIndexOfCodeIterations).toInt()
          val _tmpDroits: String
          _tmpDroits = _stmt.getText(_columnIndexOfDroits)
          val _tmpCreeLe: Long
          _tmpCreeLe = _stmt.getLong(_columnIndexOfCreeLe)
          val _tmpModifieLe: Long
          _tmpModifieLe = _stmt.getLong(_columnIndexOfModifieLe)
          val _tmpSupprimeLe: Long?
          if (_stmt.isNull(_columnIndexOfSupprimeLe)) {
            _tmpSupprimeLe = null
          } else {
            _tmpSupprimeLe = _stmt.getLong(_columnIndexOfSupprimeLe)
          }
          _item = OperateurE(_tmpId,_tmpNom,_tmpCodeHash,_tmpCodeSel,_tmpCodeIterations,_tmpDroits,_tmpCreeLe,_tmpModifieLe,_tmpSupprimeLe)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun rayons(): List<RayonE> {
    val _sql: String = "SELECT * FROM rayons"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfNom: Int = getColumnIndexOrThrow(_stmt, "nom")
        val _columnIndexOfCreeLe: Int = getColumnIndexOrThrow(_stmt, "creeLe")
        val _columnIndexOfModifieLe: Int = getColumnIndexOrThrow(_stmt, "modifieLe")
        val _columnIndexOfSupprimeLe: Int = getColumnIndexOrThrow(_stmt, "supprimeLe")
        val _result: MutableList<RayonE> = mutableListOf<RayonE>()
        while (_stmt.step()) {
          val _item: RayonE
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpNom: String
          _tmpNom = _stmt.getText(_columnIndexOfNom)
          val _tmpCreeLe: Long
          _tmpCreeLe = _stmt.getLong(_columnIndexOfCreeLe)
          val _tmpModifieLe: Long
          _tmpModifieLe = _stmt.getLong(_columnIndexOfModifieLe)
          val _tmpSupprimeLe: Long?
          if (_stmt.isNull(_columnIndexOfSupprimeLe)) {
            _tmpSupprimeLe = null
          } else {
            _tmpSupprimeLe = _stmt.getLong(_columnIndexOfSupprimeLe)
          }
          _item = RayonE(_tmpId,_tmpNom,_tmpCreeLe,_tmpModifieLe,_tmpSupprimeLe)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun ajustementsStock(): List<AjustementStockE> {
    val _sql: String = "SELECT * FROM ajustements_stock"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfArticleId: Int = getColumnIndexOrThrow(_stmt, "articleId")
        val _columnIndexOfEcart: Int = getColumnIndexOrThrow(_stmt, "ecart")
        val _columnIndexOfMotif: Int = getColumnIndexOrThrow(_stmt, "motif")
        val _columnIndexOfPrixUnitaire: Int = getColumnIndexOrThrow(_stmt, "prixUnitaire")
        val _columnIndexOfTransfertId: Int = getColumnIndexOrThrow(_stmt, "transfertId")
        val _columnIndexOfModifiePar: Int = getColumnIndexOrThrow(_stmt, "modifiePar")
        val _columnIndexOfDateMillis: Int = getColumnIndexOrThrow(_stmt, "dateMillis")
        val _columnIndexOfCreeLe: Int = getColumnIndexOrThrow(_stmt, "creeLe")
        val _columnIndexOfModifieLe: Int = getColumnIndexOrThrow(_stmt, "modifieLe")
        val _columnIndexOfSupprimeLe: Int = getColumnIndexOrThrow(_stmt, "supprimeLe")
        val _columnIndexOfCompte: Int = getColumnIndexOrThrow(_stmt, "compte")
        val _result: MutableList<AjustementStockE> = mutableListOf<AjustementStockE>()
        while (_stmt.step()) {
          val _item: AjustementStockE
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpArticleId: String
          _tmpArticleId = _stmt.getText(_columnIndexOfArticleId)
          val _tmpEcart: Int
          _tmpEcart = _stmt.getLong(_columnIndexOfEcart).toInt()
          val _tmpMotif: String?
          if (_stmt.isNull(_columnIndexOfMotif)) {
            _tmpMotif = null
          } else {
            _tmpMotif = _stmt.getText(_columnIndexOfMotif)
          }
          val _tmpPrixUnitaire: Long?
          if (_stmt.isNull(_columnIndexOfPrixUnitaire)) {
            _tmpPrixUnitaire = null
          } else {
            _tmpPrixUnitaire = _stmt.getLong(_columnIndexOfPrixUnitaire)
          }
          val _tmpTransfertId: String?
          if (_stmt.isNull(_columnIndexOfTransfertId)) {
            _tmpTransfertId = null
          } else {
            _tmpTransfertId = _stmt.getText(_columnIndexOfTransfertId)
          }
          val _tmpModifiePar: String?
          if (_stmt.isNull(_columnIndexOfModifiePar)) {
            _tmpModifiePar = null
          } else {
            _tmpModifiePar = _stmt.getText(_columnIndexOfModifiePar)
          }
          val _tmpDateMillis: Long
          _tmpDateMillis = _stmt.getLong(_columnIndexOfDateMillis)
          val _tmpCreeLe: Long
          _tmpCreeLe = _stmt.getLong(_columnIndexOfCreeLe)
          val _tmpModifieLe: Long
          _tmpModifieLe = _stmt.getLong(_columnIndexOfModifieLe)
          val _tmpSupprimeLe: Long?
          if (_stmt.isNull(_columnIndexOfSupprimeLe)) {
            _tmpSupprimeLe = null
          } else {
            _tmpSupprimeLe = _stmt.getLong(_columnIndexOfSupprimeLe)
          }
          val _tmpCompte: Int?
          if (_stmt.isNull(_columnIndexOfCompte)) {
            _tmpCompte = null
          } else {
            _tmpCompte = _stmt.getLong(_columnIndexOfCompte).toInt()
          }
          _item = AjustementStockE(_tmpId,_tmpArticleId,_tmpEcart,_tmpMotif,_tmpPrixUnitaire,_tmpTransfertId,_tmpModifiePar,_tmpDateMillis,_tmpCreeLe,_tmpModifieLe,_tmpSupprimeLe,_tmpCompte)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun objectifs(): List<ObjectifE> {
    val _sql: String = "SELECT * FROM objectifs"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfNom: Int = getColumnIndexOrThrow(_stmt, "nom")
        val _columnIndexOfDessin: Int = getColumnIndexOrThrow(_stmt, "dessin")
        val _columnIndexOfPhoto: Int = getColumnIndexOrThrow(_stmt, "photo")
        val _columnIndexOfCible: Int = getColumnIndexOrThrow(_stmt, "cible")
        val _columnIndexOfDeja: Int = getColumnIndexOrThrow(_stmt, "deja")
        val _columnIndexOfCreationJour: Int = getColumnIndexOrThrow(_stmt, "creationJour")
        val _columnIndexOfFinJour: Int = getColumnIndexOrThrow(_stmt, "finJour")
        val _columnIndexOfRythme: Int = getColumnIndexOrThrow(_stmt, "rythme")
        val _columnIndexOfMontant: Int = getColumnIndexOrThrow(_stmt, "montant")
        val _columnIndexOfRattrapageMontant: Int = getColumnIndexOrThrow(_stmt, "rattrapageMontant")
        val _columnIndexOfRattrapageDepuisJour: Int = getColumnIndexOrThrow(_stmt, "rattrapageDepuisJour")
        val _columnIndexOfRattrapageJusquauJour: Int = getColumnIndexOrThrow(_stmt, "rattrapageJusquauJour")
        val _columnIndexOfSerieDepuisJour: Int = getColumnIndexOrThrow(_stmt, "serieDepuisJour")
        val _columnIndexOfLieu: Int = getColumnIndexOrThrow(_stmt, "lieu")
        val _columnIndexOfCompteId: Int = getColumnIndexOrThrow(_stmt, "compteId")
        val _columnIndexOfCadenasJusquauJour: Int = getColumnIndexOrThrow(_stmt, "cadenasJusquauJour")
        val _columnIndexOfTemoinNom: Int = getColumnIndexOrThrow(_stmt, "temoinNom")
        val _columnIndexOfTemoinNumero: Int = getColumnIndexOrThrow(_stmt, "temoinNumero")
        val _columnIndexOfAtteintLe: Int = getColumnIndexOrThrow(_stmt, "atteintLe")
        val _columnIndexOfCreeLe: Int = getColumnIndexOrThrow(_stmt, "creeLe")
        val _columnIndexOfModifieLe: Int = getColumnIndexOrThrow(_stmt, "modifieLe")
        val _columnIndexOfSupprimeLe: Int = getColumnIndexOrThrow(_stmt, "supprimeLe")
        val _result: MutableList<ObjectifE> = mutableListOf<ObjectifE>()
        while (_stmt.step()) {
          val _item: ObjectifE
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpNom: String
          _tmpNom = _stmt.getText(_columnIndexOfNom)
          val _tmpDessin: String
          _tmpDessin = _stmt.getText(_columnIndexOfDessin)
          val _tmpPhoto: String?
          if (_stmt.isNull(_columnIndexOfPhoto)) {
            _tmpPhoto = null
          } else {
            _tmpPhoto = _stmt.getText(_columnIndexOfPhoto)
          }
          val _tmpCible: Long
          _tmpCible = _stmt.getLong(_columnIndexOfCible)
          val _tmpDeja: Long
          _tmpDeja = _stmt.getLong(_columnIndexOfDeja)
          val _tmpCreationJour: Long
          _tmpCreationJour = _stmt.getLong(_columnIndexOfCreationJour)
          val _tmpFinJour: Long
          _tmpFinJour = _stmt.getLong(_columnIndexOfFinJour)
          val _tmpRythme: String
          _tmpRythme = _stmt.getText(_columnIndexOfRythme)
          val _tmpMontant: Long
          _tmpMontant = _stmt.getLong(_columnIndexOfMontant)
          val _tmpRattrapageMontant: Long?
          if (_stmt.isNull(_columnIndexOfRattrapageMontant)) {
            _tmpRattrapageMontant = null
          } else {
            _tmpRattrapageMontant = _stmt.getLong(_columnIndexOfRattrapageMontant)
          }
          val _tmpRattrapageDepuisJour: Long?
          if (_stmt.isNull(_columnIndexOfRattrapageDepuisJour)) {
            _tmpRattrapageDepuisJour = null
          } else {
            _tmpRattrapageDepuisJour = _stmt.getLong(_columnIndexOfRattrapageDepuisJour)
          }
          val _tmpRattrapageJusquauJour: Long?
          if (_stmt.isNull(_columnIndexOfRattrapageJusquauJour)) {
            _tmpRattrapageJusquauJour = null
          } else {
            _tmpRattrapageJusquauJour = _stmt.getLong(_columnIndexOfRattrapageJusquauJour)
          }
          val _tmpSerieDepuisJour: Long
          _tmpSerieDepuisJour = _stmt.getLong(_columnIndexOfSerieDepuisJour)
          val _tmpLieu: String
          _tmpLieu = _stmt.getText(_columnIndexOfLieu)
          val _tmpCompteId: String?
          if (_stmt.isNull(_columnIndexOfCompteId)) {
            _tmpCompteId = null
          } else {
            _tmpCompteId = _stmt.getText(_columnIndexOfCompteId)
          }
          val _tmpCadenasJusquauJour: Long?
          if (_stmt.isNull(_columnIndexOfCadenasJusquauJour)) {
            _tmpCadenasJusquauJour = null
          } else {
            _tmpCadenasJusquauJour = _stmt.getLong(_columnIndexOfCadenasJusquauJour)
          }
          val _tmpTemoinNom: String?
          if (_stmt.isNull(_columnIndexOfTemoinNom)) {
            _tmpTemoinNom = null
          } else {
            _tmpTemoinNom = _stmt.getText(_columnIndexOfTemoinNom)
          }
          val _tmpTemoinNumero: String?
          if (_stmt.isNull(_columnIndexOfTemoinNumero)) {
            _tmpTemoinNumero = null
          } else {
            _tmpTemoinNumero = _stmt.getText(_columnIndexOfTemoinNumero)
          }
          val _tmpAtteintLe: Long?
          if (_stmt.isNull(_columnIndexOfAtteintLe)) {
            _tmpAtteintLe = null
          } else {
            _tmpAtteintLe = _stmt.getLong(_columnIndexOfAtteintLe)
          }
          val _tmpCreeLe: Long
          _tmpCreeLe = _stmt.getLong(_columnIndexOfCreeLe)
          val _tmpModifieLe: Long
          _tmpModifieLe = _stmt.getLong(_columnIndexOfModifieLe)
          val _tmpSupprimeLe: Long?
          if (_stmt.isNull(_columnIndexOfSupprimeLe)) {
            _tmpSupprimeLe = null
          } else {
            _tmpSupprimeLe = _stmt.getLong(_columnIndexOfSupprimeLe)
          }
          _item = ObjectifE(_tmpId,_tmpNom,_tmpDessin,_tmpPhoto,_tmpCible,_tmpDeja,_tmpCreationJour,_tmpFinJour,_tmpRythme,_tmpMontant,_tmpRattrapageMontant,_tmpRattrapageDepuisJour,_tmpRattrapageJusquauJour,_tmpSerieDepuisJour,_tmpLieu,_tmpCompteId,_tmpCadenasJusquauJour,_tmpTemoinNom,_tmpTemoinNumero,_tmpAtteintLe,_tmpCreeLe,_tmpModifieLe,_tmpSupprimeLe)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun versements(): List<VersementE> {
    val _sql: String = "SELECT * FROM versements"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfObjectifId: Int = getColumnIndexOrThrow(_stmt, "objectifId")
        val _columnIndexOfMontant: Int = getColumnIndexOrThrow(_stmt, "montant")
        val _columnIndexOfDateMillis: Int = getColumnIndexOrThrow(_stmt, "dateMillis")
        val _columnIndexOfOperationId: Int = getColumnIndexOrThrow(_stmt, "operationId")
        val _columnIndexOfSource: Int = getColumnIndexOrThrow(_stmt, "source")
        val _columnIndexOfCreeLe: Int = getColumnIndexOrThrow(_stmt, "creeLe")
        val _columnIndexOfModifieLe: Int = getColumnIndexOrThrow(_stmt, "modifieLe")
        val _columnIndexOfSupprimeLe: Int = getColumnIndexOrThrow(_stmt, "supprimeLe")
        val _result: MutableList<VersementE> = mutableListOf<VersementE>()
        while (_stmt.step()) {
          val _item: VersementE
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpObjectifId: String
          _tmpObjectifId = _stmt.getText(_columnIndexOfObjectifId)
          val _tmpMontant: Long
          _tmpMontant = _stmt.getLong(_columnIndexOfMontant)
          val _tmpDateMillis: Long
          _tmpDateMillis = _stmt.getLong(_columnIndexOfDateMillis)
          val _tmpOperationId: String?
          if (_stmt.isNull(_columnIndexOfOperationId)) {
            _tmpOperationId = null
          } else {
            _tmpOperationId = _stmt.getText(_columnIndexOfOperationId)
          }
          val _tmpSource: String
          _tmpSource = _stmt.getText(_columnIndexOfSource)
          val _tmpCreeLe: Long
          _tmpCreeLe = _stmt.getLong(_columnIndexOfCreeLe)
          val _tmpModifieLe: Long
          _tmpModifieLe = _stmt.getLong(_columnIndexOfModifieLe)
          val _tmpSupprimeLe: Long?
          if (_stmt.isNull(_columnIndexOfSupprimeLe)) {
            _tmpSupprimeLe = null
          } else {
            _tmpSupprimeLe = _stmt.getLong(_columnIndexOfSupprimeLe)
          }
          _item = VersementE(_tmpId,_tmpObjectifId,_tmpMontant,_tmpDateMillis,_tmpOperationId,_tmpSource,_tmpCreeLe,_tmpModifieLe,_tmpSupprimeLe)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
