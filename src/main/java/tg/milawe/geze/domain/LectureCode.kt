package tg.milawe.geze.domain

/**
 * Résultat de la lecture d'un code d'activation.
 * Sealed + motif de refus précis.
 */
sealed class LectureCode {
  data class Bon(val activation: Activation) : LectureCode()
  data class Mauvais(val refus: Refus) : LectureCode()

  /**
   * These refusal reasons are shared by the access and pairing results.
   */
  enum class Refus {
    ILLISIBLE,
    FORMAT_INCONNU,
    AUTRE_APPAREIL,
    SIGNATURE,
  }
}
