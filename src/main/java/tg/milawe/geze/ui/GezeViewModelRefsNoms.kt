/*
 * Packs categories, fournisseurs and etours into one Triple in that order, passing each through as
 * given.
 */
package tg.milawe.geze.ui

import tg.milawe.geze.domain.Categorie
import tg.milawe.geze.domain.Personne

internal fun refsNoms(
    categories: List<Categorie>,
    fournisseurs: List<Personne>,
    etours: Map<String, ResumePassage>,
) = Triple(categories, fournisseurs, etours)
