/*
 * Registers default values for the remote config keys at app start and offers one typed getter per
 * key. The getters read FRC.getRemoteConfig() by the same key strings that are registered here, so
 * renaming a key means changing both places. The defaults keep ads off and set the note threshold
 * to 30.
 */
package ru.dalvilix.safenotelite._prolite;

import com.vs.firebase_remote_config.FRC;

import java.util.HashMap;
import java.util.Map;

public class XFirebase {

    public static void onAppCreate() {
        Map<String, Object> defaultValues = new HashMap<>();
        defaultValues.put("ads_banner_1_on", false);
        // XAdMob compares this with strict less-than against the note count.
        defaultValues.put("ads_banner_1_on_if_notes_count_x", 30);//show ads only if notes count exceeds X
        defaultValues.put("menu_bottom_only", false);
        defaultValues.put("privacy_policy_url", "https://policy.example/privacy-policy");
        defaultValues.put("goo_else_yan_ads", false);
        defaultValues.put("ads_banner_1_bottom_always", false);

        // Reached through ProLite.firebase.onAppCreate; the getters below expect these keys to be
        // registered.
        FRC.onAppCreate(defaultValues);
    }

    public static boolean ads_banner_1_on() {
        return FRC.getRemoteConfig().getBoolean("ads_banner_1_on");
    }

    /**
     * The default is stored as an Integer but read back here as a long.
     */
    public static long ads_banner_1_on_if_notes_count_x() {
        return FRC.getRemoteConfig().getLong("ads_banner_1_on_if_notes_count_x");
    }

    public static boolean menu_bottom_only() {
        return FRC.getRemoteConfig().getBoolean("menu_bottom_only");
    }

    public static String privacy_policy_url() {
        return FRC.getRemoteConfig().getString("privacy_policy_url");
    }

    public static boolean goo_else_yan_ads() {
        return FRC.getRemoteConfig().getBoolean("goo_else_yan_ads");
    }

    public static boolean ads_banner_1_bottom_always() {
        return FRC.getRemoteConfig().getBoolean("ads_banner_1_bottom_always");
    }
}
