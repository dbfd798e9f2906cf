/*
 * Stand-in for ca.beq.util.win32.registry.RegistryValue (Windows registry library), which Maven
 * Central does not serve. Written from the callers in LogbookControl and OpenJDiscResourcesRun.
 */
package ca.beq.util.win32.registry;

/**
 * A named registry value. The stand-in registry holds no values, so none is ever made; the
 * callers read the data after the last ':' of toString().
 */
public class RegistryValue {

	private final String name;
	private final String data;

	RegistryValue(String name, String data) {
		this.name = name;
		this.data = data;
	}

	public String getName() {
		return name;
	}

	public String getStringValue() {
		return data;
	}

	public String toString() {
		return name + ":" + data;
	}
}
