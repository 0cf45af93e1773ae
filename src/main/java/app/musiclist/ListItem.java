/*
 * Row contract for the search list: display text, query matching, and whether the row is a song or
 * a set.
 */
package app.musiclist;

public interface ListItem {
    boolean isSong();

    boolean matches(String query);

    String getDescription();

    String getName();
}
