/*
 * Gathers operations, designation summaries, passages and engine types into one SourcesHistorique
 * value, passing each one through unchanged.
 */
package tg.milawe.geze.ui

import tg.milawe.geze.domain.Operation
import tg.milawe.geze.domain.Passage
import tg.milawe.geze.domain.TypeEngin

internal suspend fun loadHistorique(
    toutes: List<Operation>,
    designations: Map<String, ResumePassage>,
    passages: List<Passage>,
    typesEngin: List<TypeEngin>,
) = GezeViewModel.SourcesHistorique(toutes, designations, passages, typesEngin)
