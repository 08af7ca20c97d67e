/*
 * Unchecked exception carrying a message and its cause, so callers need not declare it.
 */
package tiny.lib.sorm;

/**
 * Thrown when a persisted class has no no-argument constructor.
 */
public class ConstructorNotFoundException extends RuntimeException {

    public ConstructorNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }
}
