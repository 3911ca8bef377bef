/*
 * Maps each AppFilter ordinal to a case number: Allow 1, WiFi 2, Forbidden 3, All 4. The table is
 * filled once, in the static initializer, when the class loads.
 */
package life.inaction.ironfist.ui.main;

/**
 * Ordinal lookup table for switches over {@link AppFilter}.
 */
public final class FilterSwitchMap {
    public static final int[] $EnumSwitchMapping$0 = new int[AppFilter.values().length];

    static {
        $EnumSwitchMapping$0[AppFilter.Allow.ordinal()] = 1;
        $EnumSwitchMapping$0[AppFilter.WiFi.ordinal()] = 2;
        $EnumSwitchMapping$0[AppFilter.Forbidden.ordinal()] = 3;
        $EnumSwitchMapping$0[AppFilter.All.ordinal()] = 4;
    }
}
