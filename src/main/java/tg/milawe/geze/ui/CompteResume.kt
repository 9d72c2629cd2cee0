package tg.milawe.geze.ui

/**
 * soldeInitial and nbOperations default to zero; coutEstime defaults to null.
 */
data class CompteResume(
    val id: String, 
    val nom: String, 
    val solde: Long,
    val soldeInitial: Long = 0L, 
    val nbOperations: Int = 0,
    /** Coût estimé, null s'il n'y en a pas. */
    val coutEstime: Long? = null,
)
