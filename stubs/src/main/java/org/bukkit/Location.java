// Stand-in for the Bukkit API: where a sound plays. The stand-in keeps no coordinates.
package org.bukkit;

public class Location {
}
