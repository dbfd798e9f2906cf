/*
 * Stand-in for ca.beq.util.win32.registry.RootKey (Windows registry library), which Maven
 * Central does not serve. Written from the callers in LogbookControl and OpenJDiscResourcesRun.
 */
package ca.beq.util.win32.registry;

/**
 * The registry hives the callers name.
 */
public enum RootKey {
	HKEY_LOCAL_MACHINE,
	HKEY_CURRENT_USER
}
