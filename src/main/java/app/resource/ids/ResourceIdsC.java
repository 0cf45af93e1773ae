/*
 * Defines three fixed integer constants that other code can reference by name.
 */
package app.resource.ids;

public final class ResourceIdsC {
    public static final int str_id_first = 2131492983;
    public static final int str_id_second = 2131492984;
    public static final int str_id_third = 2131492985;
}
