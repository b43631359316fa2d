// Stand-in for the Bukkit API: the styles of a boss bar, solid or in segments.
package org.bukkit.boss;

public enum BarStyle {
    SOLID, SEGMENTED_6, SEGMENTED_10, SEGMENTED_12, SEGMENTED_20
}
