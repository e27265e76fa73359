// Stand-in for Google Play Services (Play Games and GCM are not rebuilt here).
// Unlocked achievements are kept here; the achievements screen's intent lists them.
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;

public final class Games {
    public static final Object API = "Games.API";
    public static final Object SCOPE_GAMES = "https://www.googleapis.com/auth/games";
    public static final AchievementsClient Achievements = new AchievementsClient();

    public static final class AchievementsClient {
        private final ArrayList<String> unlocked = new ArrayList<String>();

        public void unlock(GoogleApiClient client, String id) {
            if (!unlocked.contains(id)) {
                unlocked.add(id);
            }
        }

        public Intent getAchievementsIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS")
                    .putStringArrayListExtra("unlocked", new ArrayList<String>(unlocked));
        }
    }

    /**
     * Only logs here; Play Games signs the player out.
     */
    public static void signOut(GoogleApiClient client) {
        Log.i("Games", "signed out");
    }
}
