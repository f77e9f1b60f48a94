/*
 * Plain holder for one entry's id, name and mode text, filled by ConfigSAXHandler.
 */
package org.teldanix.play.item;

public class ConfigItem {
    public String id;
    public String name;
    public String mode;
}
