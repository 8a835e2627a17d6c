package jp.co.weltalin.android.kisekae.optimize

/**
 * The high-memory action stored when the optimize screen opened; turning the auto-optimize switch
 * off works out the next action from it.
 */
class NextActionCalculator(val currentActionType: HighMemoryActionType)
