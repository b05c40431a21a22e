/*
 * Static build switches: logging in release returns false, and a fixed AppMetrica key string.
 */
package ru.dalvilix.safenotelite;

public class XBuildConfig {

    public static boolean isLogInRelease()
    {
        return false;
    }

    public static String yandexMetricaApiKey()
    {
        return "YOUR_APPMETRICA_API_KEY";
    }

}
