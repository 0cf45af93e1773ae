/*
 * Defines four fixed integer constants that other code can reference by name instead of writing
 * the literal values.
 */
package app.resource.ids;

public final class ResourceIdsD {
    public static final int text_id_first = 2131820787;
    public static final int text_id_second = 2131820792;
    public static final int text_id_third = 2131820796;
    public static final int text_id_fourth = 2131820835;
}
