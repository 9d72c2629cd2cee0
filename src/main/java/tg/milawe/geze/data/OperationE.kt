/*
 * Defines the Room entity for one row of the operations table, keyed by a string id. Each row
 * belongs to a compteId and may point to a categorie, personne, dette or transfert id, all of
 * which are nullable.
 */
package tg.milawe.geze.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The defaultValue entries give SQLite a column default of 0 or NULL for inserts that omit those
 * columns. A null supprimeLe marks a live row, which the DAO's read query filters on.
 */
@Entity(tableName = "operations")
data class OperationE(@PrimaryKey val id: String, val compteId: String, val type: String, val montant: Long, val designation: String?, val categorieId: String?, val personneId: String?, val detteId: String?, val roleDette: String?, val transfertId: String?, val dateMillis: Long, @ColumnInfo(defaultValue = "0") val creeLe: Long, @ColumnInfo(defaultValue = "0") val modifieLe: Long, @ColumnInfo(defaultValue = "NULL") val supprimeLe: Long?, @ColumnInfo(defaultValue = "NULL") val modifiePar: String?, @ColumnInfo(defaultValue = "NULL") val commission: Long?, @ColumnInfo(defaultValue = "NULL") val numeroClient: String?, @ColumnInfo(defaultValue = "NULL") val referenceOperateur: String?, @ColumnInfo(name = "moyen", defaultValue = "NULL") val moyen: String? = null)
