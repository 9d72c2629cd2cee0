package tg.milawe.geze.domain

/**
 * Le résultat d'un départ : le QR, la ligne d'ajustement et l'article, ou
 * [ResultatDepart.Refusee].
 */
sealed class ResultatDepart {
    data class Prete(
        val qr: QrTransfert.Contenu,
        val ajustement: AjustementStock,
        val article: Article,
    ) : ResultatDepart()

    /**
     * A refusal carries only its reason; no QR content is produced.
     */
    data class Refusee(val raison: RefusDepart) : ResultatDepart()
}
