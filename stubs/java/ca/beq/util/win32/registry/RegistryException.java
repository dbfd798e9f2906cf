/*
 * Stand-in for ca.beq.util.win32.registry.RegistryException (Windows registry library), which
 * Maven Central does not serve. Written from the callers in LogbookControl and
 * OpenJDiscResourcesRun.
 */
package ca.beq.util.win32.registry;

/**
 * Unchecked, as the callers catch it around code that declares nothing.
 */
public class RegistryException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public RegistryException(String message) {
		super(message);
	}
}
