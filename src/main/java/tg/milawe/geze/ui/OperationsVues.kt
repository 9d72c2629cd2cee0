/*
 * Keeps the operations Separation marks visible for the activity, checked against parking and till
 * accounts merged into one list.
 */
package tg.milawe.geze.ui

import tg.milawe.geze.domain.Activite
import tg.milawe.geze.domain.Compte
import tg.milawe.geze.domain.Operation
import tg.milawe.geze.domain.Separation

suspend fun operationsVues(donnees: List<Operation>, parkings: List<Compte>, caisses: List<Compte>, activite: Activite): List<Operation> {
    return Separation.visibles(donnees, parkings + caisses, activite)
}
