package app.security;

/**
 * The lock screen as its clock (LockPasswordSetter) sees it: told the date and time to show.
 */
public interface LockListener {

    /**
     * The current date and time, already formatted for display.
     */
    void setDateTime(String date, String time);
}
