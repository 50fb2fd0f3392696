package org.server;

/**
 * 
 * The two-byte address of a node of the Wi-Sun Network,
 * as it is stored in the packets (HIGH byte, then LOW byte).
 *
 */
public final class NodeAddress {

	private final byte high;
	private final byte low;

	public NodeAddress(byte high, byte low) {
		this.high = high;
		this.low = low;
	}

	public byte getHigh() {
		return high;
	}

	public byte getLow() {
		return low;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof NodeAddress)) {
			return false;
		}
		NodeAddress other = (NodeAddress) obj;
		return high == other.high && low == other.low;
	}

	@Override
	public int hashCode() {
		return ((high & 0xff) << 8) | (low & 0xff);
	}

}
