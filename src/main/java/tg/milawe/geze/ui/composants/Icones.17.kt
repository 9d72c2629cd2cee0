/*
 * Wraps seven icon composables from this package in private helpers that call each one again with
 * the same modifier, composer and defaults but rewritten change flags. Every helper sets bit 0 of
 * the incoming flags, then passes the result through the Compose runtime's updateChangedFlags
 * before the call. Because the seven bodies are identical apart from the target, any change to the
 * flag handling should be made in all of them.
 */
package tg.milawe.geze.ui.composants

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier

// Update-scope helpers that re-invoke the icon composables with updated change flags.
private fun IlStockUpdate(modifier: Modifier, changed: Int, defaults: Int, composer: Composer, composeChanged: Int) {
    // Bit 0 is ORed in before updateChangedFlags so that the repeated call is marked as forced
    // rather than left to skip because its arguments look unchanged.
    tg.milawe.geze.ui.composants.IlStock(
        modifier = modifier,
        composer = composer,
        changed = updateChangedFlags(changed or 0b00000000_00000000_00000000_00000001),
        defaults = defaults,
    )
}

private fun IlRapportsUpdate(modifier: Modifier, changed: Int, defaults: Int, composer: Composer, composeChanged: Int) {
    tg.milawe.geze.ui.composants.IlRapports(
        modifier = modifier,
        composer = composer,
        changed = updateChangedFlags(changed or 0b00000000_00000000_00000000_00000001),
        defaults = defaults,
    )
}

private fun IlJournalUpdate(modifier: Modifier, changed: Int, defaults: Int, composer: Composer, composeChanged: Int) {
    // Example: changed = 0b0110 becomes 0b0111. A value that already has bit 0 set, such as
    // 0b0101, stays 0b0101, so applying the OR more than once does no harm.
    tg.milawe.geze.ui.composants.IlJournal(
        modifier = modifier,
        composer = composer,
        changed = updateChangedFlags(changed or 0b00000000_00000000_00000000_00000001),
        defaults = defaults,
    )
}

private fun IlGezeWebUpdate(modifier: Modifier, changed: Int, defaults: Int, composer: Composer, composeChanged: Int) {
    tg.milawe.geze.ui.composants.IlGezeWeb(
        modifier = modifier,
        composer = composer,
        changed = updateChangedFlags(changed or 0b00000000_00000000_00000000_00000001),
        defaults = defaults,
    )
}

private fun IlGezeWebGrandeUpdate(modifier: Modifier, changed: Int, defaults: Int, composer: Composer, composeChanged: Int) {
    // Arguments are passed by name, so their order here need not match the parameter order of
    // IlGezeWebGrande.
    tg.milawe.geze.ui.composants.IlGezeWebGrande(
        modifier = modifier,
        composer = composer,
        changed = updateChangedFlags(changed or 0b00000000_00000000_00000000_00000001),
        defaults = defaults,
    )
}

private fun IlSauvegardeUpdate(modifier: Modifier, changed: Int, defaults: Int, composer: Composer, composeChanged: Int) {
    tg.milawe.geze.ui.composants.IlSauvegarde(
        modifier = modifier,
        composer = composer,
        changed = updateChangedFlags(changed or 0b00000000_00000000_00000000_00000001),
        defaults = defaults,
    )
}

private fun IlSauvegardeEnLigneUpdate(modifier: Modifier, changed: Int, defaults: Int, composer: Composer, composeChanged: Int) {
    tg.milawe.geze.ui.composants.IlSauvegardeEnLigne(
        modifier = modifier,
        composer = composer,
        changed = updateChangedFlags(changed or 0b00000000_00000000_00000000_00000001),
        defaults = defaults,
    )
}
