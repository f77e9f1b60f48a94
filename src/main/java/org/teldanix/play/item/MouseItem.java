/*
 * One parsed point with position, type and time; MouseSAXHandler leaves color at 0.
 */
package org.teldanix.play.item;

public class MouseItem {

    public double time;

    public int x, y;

    public int color, type;

}
