/*
 * Unchecked exception that carries only a message; the tests expect it from a failed bulk request.
 */
package oracle.goldengate.util;

public class GGException extends RuntimeException {
    public GGException(String message) {
        super(message);
    }
}
