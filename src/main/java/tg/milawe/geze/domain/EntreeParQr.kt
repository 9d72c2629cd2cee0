package tg.milawe.geze.domain

/** Une entrée lue par QR. */
data class EntreeParQr(
    val le: Long,
    val lettres: Set<String> = emptySet(),
)
