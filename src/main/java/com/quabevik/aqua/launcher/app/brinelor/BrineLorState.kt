/*
 * Pairs the wizard state with a GroupThemeLoader created for each instance.
 */
package com.quabevik.aqua.launcher.app.brinelor

import network.group.GroupThemeLoader

class BrineLorState(
    val brineLorModel: WizardState,
) {
    val helper = GroupThemeLoader()
}
