/*
 * Unchecked exception that wraps a cause; the tests expect it when connecting with a missing
 * settings file.
 */
package oracle.goldengate.util;

public class ConfigException extends RuntimeException {
    public ConfigException(String message, Throwable cause) {
        super(message, cause);
    }
}
