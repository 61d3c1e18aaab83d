/*
 * Unset keys give the default; set ones parse by the default's type: for Booleans any text but
 * "true" (any case) is false, unknown enum names throw.
 */
package config;

import premium.RateController;

/**
 * Stand-in for the premium SDK's typed settings (not served): each key has a default that the
 * setting of RemoteConfig (system property "config." + name) overrides.
 */
public final class RemoteSettings extends RemoteConfig {

    public static final class Key<T> {
        public final String name;
        public final T defaultValue;

        Key(String name, T defaultValue) {
            this.name = name;
            this.defaultValue = defaultValue;
        }
    }

    public static final Key<Boolean> RATE_DIALOG_ENABLED = new Key<>("rate_dialog_enabled", true);
    public static final Key<RateController.RateMode> RATE_DIALOG_MODE =
            new Key<>("rate_dialog_mode", RateController.RateMode.VALIDATE_INTENT);
    public static final Key<String> PRIVACY_URL = new Key<>("privacy_url", "https://media-storage.example/privacy");
    public static final Key<String> TERMS_URL = new Key<>("terms_url", "https://media-storage.example/terms");
    public static final Key<String> SUPPORT_EMAIL = new Key<>("support_email", "support@media-storage.example");
    public static final Key<Boolean> CONSENT_REQUIRED = new Key<>("consent_required", false);

    @SuppressWarnings({"unchecked", "rawtypes"})
    public <T> T get(Key<T> key) {
        String value = getString(key.name);
        if (value == null) return key.defaultValue;
        if (key.defaultValue instanceof Boolean) return (T) Boolean.valueOf(value);
        if (key.defaultValue instanceof Enum) {
            return (T) Enum.valueOf(((Enum) key.defaultValue).getDeclaringClass(), value.toUpperCase());
        }
        return (T) value;
    }

    public Boolean getBoolean(Key<Boolean> key) {
        return get(key);
    }
}
