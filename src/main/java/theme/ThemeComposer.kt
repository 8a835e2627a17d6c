package theme

import app.fenrevio.icons.IconManager

/**
 * Composes the simple theme creator's theme: the owner of a [fenrevio.convert.ThemeApplier], whose
 * images (panel backgrounds, preset icons) it stores through [iconManager].
 */
class ThemeComposer(val iconManager: IconManager)
