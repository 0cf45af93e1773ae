// Stand-in for the app's gift (cross-promotion) service, whose offers come from a server that cannot be had here.
// Written from its one caller (the drawer's gift row, which the drawer keeps hidden): it has no offers to show.
package gift;

import android.app.Activity;

/**
 * Shows the promoted apps ("gifts") to the user.
 */
public final class GiftManager {

    private static final GiftManager INSTANCE = new GiftManager();

    private GiftManager() {
    }

    public static GiftManager getInstance() {
        return INSTANCE;
    }

    /**
     * Shows the gift list over activity; with no offers there is nothing to show.
     */
    public void show(Activity activity) {
    }
}
