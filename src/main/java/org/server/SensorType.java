package org.server;

/**
 * 
 * The sensors whose readings are sent over the Wi-Sun Network.
 * The key of each sensor, the first byte of a reading's payload,
 * is its position in this list.
 *
 */
public enum SensorType {
	TEMPERATURE, HUMIDITY, PRESSURE, LUMINOSITY;

	/**
	 * Gets the sensor of a key.
	 * 
	 * @param key The key read from the payload.
	 * @return The sensor with that key.
	 */
	public static SensorType getSensorType(byte key) {
		return values()[key];
	}

}
