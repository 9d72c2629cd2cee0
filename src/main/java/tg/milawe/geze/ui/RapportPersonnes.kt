package tg.milawe.geze.ui

import tg.milawe.geze.domain.Categorie
import tg.milawe.geze.domain.Personne
import tg.milawe.geze.domain.Rayon

/** Personnes, catégories et rayons utiles au rapport. */
internal fun rapportPersonnes(
    personnes: List<Personne>,
    categories: List<Categorie>,
    rayons: List<Rayon>,
): Triple<List<Personne>, List<Categorie>, List<Rayon>> = Triple(personnes, categories, rayons)
