package config;

/**
 * Stand-in for the premium SDK's configuration reader (not served): string values by key.
 */
public interface ConfigReader {

    /** The value set for the key, or null when none is set. */
    String getString(String key);

    final class DefaultImpls {
        public static String getString(ConfigReader reader, String key, String defaultValue) {
            String value = reader.getString(key);
            return value == null ? defaultValue : value;
        }
    }
}
