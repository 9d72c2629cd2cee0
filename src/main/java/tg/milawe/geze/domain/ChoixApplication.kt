package tg.milawe.geze.domain

/** Un module « application » avec son libellé, son sous-titre et son prix. */
data class ChoixApplication(
    val achat: Achat.Application,
    val libelle: String,
    val sous: String,
    val prix: Long,
)
