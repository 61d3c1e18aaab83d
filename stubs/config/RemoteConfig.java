package config;

/**
 * Stand-in for the premium SDK's remote config (not served). There is no remote service: a value
 * is the Java system property "config." + key (e.g. -Dconfig.storage_base_url=http://127.0.0.1:8080),
 * unset keys give null.
 */
public class RemoteConfig implements ConfigReader {

    @Override
    public String getString(String key) {
        return System.getProperty("config." + key);
    }
}
