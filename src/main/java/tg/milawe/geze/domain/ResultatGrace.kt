package tg.milawe.geze.domain

sealed class ResultatGrace {
    /**
     * Grâce prête à inscrire.
     *
     * Contrairement à [ResultatPassage.Prete], on ne retourne que la vente,
     * la dette correspondante et le montant gracié : il n'y a pas d'opération.
     */
    data class Prete(
        val vente: Vente,
        val dette: Dette,
        val gracie: Long,
    ) : ResultatGrace()

    /**
     * A refusal carries only its RefusGrace reason: no vente, dette or amount.
     */
    data class Refusee(val raison: RefusGrace) : ResultatGrace()
}
