/*
 * Maps each Rule ordinal to a small case number (ALLOW 1, WIFI 2, FORBIDDEN 3), so a switch can
 * branch on the array entry. Any Rule constant not listed reads 0, because a new int array starts
 * zeroed.
 */
package life.inaction.ironfist.service;

import life.inaction.ironfist.entity.Rule;

/**
 * Ordinal lookup table for switches over {@link Rule}.
 */
public final class RuleSwitchMap {
    public static final int[] $EnumSwitchMapping$0 = new int[Rule.values().length];

    static {
        $EnumSwitchMapping$0[Rule.ALLOW.ordinal()] = 1;
        $EnumSwitchMapping$0[Rule.WIFI.ordinal()] = 2;
        $EnumSwitchMapping$0[Rule.FORBIDDEN.ordinal()] = 3;
    }
}
