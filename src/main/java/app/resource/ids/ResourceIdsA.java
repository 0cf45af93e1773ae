/*
 * Defines two fixed integer constants that other code can reference by name.
 */
package app.resource.ids;

public final class ResourceIdsA {
    public static final int ic_id_first = 2131230865;
    public static final int ic_id_second = 2131230871;
}
