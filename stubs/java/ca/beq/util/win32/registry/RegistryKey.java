/*
 * Stand-in for ca.beq.util.win32.registry.RegistryKey (Windows registry library), which Maven
 * Central does not serve. Written from the callers in LogbookControl and OpenJDiscResourcesRun,
 * which use it only when JDisc.isWindows is set.
 *
 * There is no Windows registry here: every key is absent, with no values and no subkeys.
 */
package ca.beq.util.win32.registry;

import java.util.Collections;
import java.util.Iterator;

public class RegistryKey {

	private final RootKey root;
	private final String path;

	public RegistryKey(RootKey root, String path) {
		this.root = root;
		this.path = path;
	}

	public boolean exists() {
		return false;
	}

	public boolean hasValues() {
		return false;
	}

	public Iterator<RegistryValue> values() {
		return Collections.<RegistryValue>emptyList().iterator();
	}

	public boolean hasSubkeys() {
		return false;
	}

	public Iterator<RegistryKey> subkeys() {
		return Collections.<RegistryKey>emptyList().iterator();
	}

	/**
	 * The last element of the path.
	 */
	public String getName() {
		return path.substring(path.lastIndexOf('\\') + 1);
	}

	public String getPath() {
		return path;
	}

	public RegistryValue getValue(String name) {
		throw new RegistryException("No value " + name + " in " + root + "\\" + path);
	}
}
