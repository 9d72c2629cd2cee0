package tg.milawe.geze.domain

/**
 * Résultat de la lecture d'un accès web.
 * Sealed pour que `when` soit exhaustif.
 */
sealed class LectureAcces {
  data class Bon(val acces: AccesWeb) : LectureAcces()
  /**
   * Reuses the activation refusal reasons instead of defining its own.
   */
  data class Mauvais(val refus: LectureCode.Refus) : LectureAcces()
}
