package tg.milawe.geze.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Un objectif d'épargne que l'épargnant fixe lui-même et suit : cible,
 * rythme de versement, rattrapage, lieu de l'épargne et témoin éventuel.
 */
@Entity(
    tableName = "objectifs",
)
/**
 * Each property is a column of the "objectifs" table, so renaming, retyping or removing one
 * changes the stored schema. The three rattrapage fields are nullable on their own, and amounts
 * are whole Long values with no fractional part.
 */
data class ObjectifE(
    @PrimaryKey val id: String,
    val nom: String,
    // Pictogramme de l'objectif
    val dessin: String,
    // Chemin d'une photo, optionnelle
    val photo: String?,
    // Cible et montant déjà épargné
    val cible: Long,
    val deja: Long,
    val creationJour: Long,
    // Jour d'échéance de l'objectif
    val finJour: Long,
    // Rythme de versement choisi et montant attendu à chaque échéance
    val rythme: String,
    val montant: Long,
    // Rattrapage en cours : montant et période (null = aucun rattrapage)
    val rattrapageMontant: Long?,
    val rattrapageDepuisJour: Long?,
    val rattrapageJusquauJour: Long?,
    // Jour de départ de la série en cours
    val serieDepuisJour: Long,
    // Où l'argent est gardé, dans les mots de l'épargnant
    val lieu: String,
    // Compte associé (null = aucun compte)
    val compteId: String?,
    // Verrou optionnel jusqu'à ce jour
    val cadenasJusquauJour: Long?,
    // Témoin optionnel : nom et numéro d'un proche
    val temoinNom: String?,
    val temoinNumero: String?,
    // Moment où la cible fut atteinte (null = pas encore atteinte)
    val atteintLe: Long?,
    val creeLe: Long,
    val modifieLe: Long,
    val supprimeLe: Long?,
)
