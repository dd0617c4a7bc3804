/*
 * Pairs a count with a StatDetail in two public, mutable fields.
 */
package com.melrelix.livesdk.modules.stat;

public class StatItem {
    public int count;
    public StatDetail detail;
}
