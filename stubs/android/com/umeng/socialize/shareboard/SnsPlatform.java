// Stands in for the umeng share SDK (not rebuilt).
package com.umeng.socialize.shareboard;

/**
 * This class has no fields, while the SDK's carries the board entry's keyword, label and icon, so
 * the board listener gets a blank one here.
 */
public class SnsPlatform {
}
