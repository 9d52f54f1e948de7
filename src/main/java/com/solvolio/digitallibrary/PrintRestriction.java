/*
 * A plain enum listing print restriction kinds.
 */
package com.solvolio.digitallibrary;

public enum PrintRestriction {
    DisablePrint,
    NoRestriction,
    PrintFivePercent,
    PrintTenPercent,
    PrintFiftyPagesInThirtyDays,
    PrintFivePercentPerYear
}
