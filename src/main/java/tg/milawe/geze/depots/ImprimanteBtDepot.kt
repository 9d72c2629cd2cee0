package tg.milawe.geze.depots

import tg.milawe.geze.domain.ImprimanteConnue
import tg.milawe.geze.domain.RefusImpression

/**
 * Les imprimantes Bluetooth : la liste des appairées et l'envoi direct des
 * octets bruts.
 */
interface ImprimanteBtDepot {
    /** Les périphériques appairés. */
    fun appairees(): List<ImprimanteConnue>

    /** Envoie les octets à l'imprimante d'adresse donnée ; renvoie le résultat. */
    fun envoyer(adresse: String, octets: ByteArray): RefusImpression?

    /** La permission Bluetooth est-elle accordée ? */
    fun permissionAccordee(): Boolean
}
