package tg.milawe.geze.domain

/**
 * Résultat de la lecture d'un code d'appairage. Sealed pour que `when`
 * soit exhaustif.
 */
sealed class LectureAppairage {
  data class Bon(val appairage: Appairage) : LectureAppairage()
  /**
   * Reuses the activation refusal reasons instead of defining its own.
   */
  data class Mauvais(val refus: LectureCode.Refus) : LectureAppairage()
}
