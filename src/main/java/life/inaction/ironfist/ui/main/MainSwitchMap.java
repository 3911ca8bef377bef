package life.inaction.ironfist.ui.main;

/**
 * Ordinal lookup tables for switches over {@link AppFilter} and {@link MainViewModel.VpnError}.
 */
public final class MainSwitchMap {
    /**
     * Tables 0, 1 and 3 hold the same AppFilter mapping. AppFilter.All is not listed, so its
     * ordinal reads 0 in all three.
     */
    public static final int[] $EnumSwitchMapping$0 = new int[AppFilter.values().length];
    public static final int[] $EnumSwitchMapping$1;
    public static final int[] $EnumSwitchMapping$2;
    public static final int[] $EnumSwitchMapping$3;

    static {
        AppFilter allow = AppFilter.Allow;
        $EnumSwitchMapping$0[allow.ordinal()] = 1;
        AppFilter wifi = AppFilter.WiFi;
        $EnumSwitchMapping$0[wifi.ordinal()] = 2;
        AppFilter forbidden = AppFilter.Forbidden;
        $EnumSwitchMapping$0[forbidden.ordinal()] = 3;
        // Each final table is assigned exactly once, in this block. Sizing it from values().length
        // keeps every ordinal in range.
        $EnumSwitchMapping$1 = new int[AppFilter.values().length];
        $EnumSwitchMapping$1[allow.ordinal()] = 1;
        $EnumSwitchMapping$1[wifi.ordinal()] = 2;
        $EnumSwitchMapping$1[forbidden.ordinal()] = 3;
        // Only VPN_REQUEST_FAIL maps to 1. Every other Failure constant reads 0.
        $EnumSwitchMapping$2 = new int[MainViewModel.VpnError.values().length];
        $EnumSwitchMapping$2[MainViewModel.VpnError.VPN_REQUEST_FAIL.ordinal()] = 1;
        $EnumSwitchMapping$3 = new int[AppFilter.values().length];
        $EnumSwitchMapping$3[allow.ordinal()] = 1;
        $EnumSwitchMapping$3[wifi.ordinal()] = 2;
        $EnumSwitchMapping$3[forbidden.ordinal()] = 3;
    }
}
