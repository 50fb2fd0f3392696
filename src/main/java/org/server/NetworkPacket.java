package org.server;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * Class for the format of the packets sent over the Wi-Sun Network
 * As the communications are in bytes, if one would try to manually
 * process the byte array of the packets, he would need to know
 * the order of each element of the packet structure, this class
 * encapsulates this logic.
 * 
 *
 */
public final class NetworkPacket {

	// Bytes array to store all the information.
	private byte[] data;

	/**
	 * Default Constructor which creates 256 SIZE bytes data initially.
	 */
	public NetworkPacket() {
		// The header uses bytes 0 to 12: len, netId, src high/low, dst high/low, type, ttl, nxhop
		// high/low, dist, batt, neigh.
		this.data = new byte[256];
	}

	/**
	 * Constructor with byte array.
	 * 
	 * @param data The byte array with all the packet structure
	 */
	public NetworkPacket(byte[] data) {
		// The array is kept as given, not copied. Setters write into the caller's array, and
		// toByteArray returns this same array.
		this.data = data;
	}

	/**
	 * Gets the length of the packet.
	 * 
	 * @return The packet length in bytes.
	 */
	public int getLen() {
		// Masking with 0xff reads the byte as unsigned 0 to 255, so byte -1 gives 255. The other
		// int getters do the same.
		return data[0] & 0xff;
	}

	/**
	 * Sets the length of the packet.
	 * 
	 * @param value Value as byte.
	 */
	public void setLen(byte value) {
		this.data[0] = value;
	}

	/**
	 * Gets the NetId.
	 * 
	 * @return The NetId.
	 */
	public int getNetId() {
		return data[1] & 0xff;
	}

	/**
	 * Sets the NetId.
	 * 
	 * @param value Value as byte.
	 */
	public void setNetId(byte value) {
		this.data[1] = value;
	}

	/**
	 * Gets the source address.
	 * 
	 * @return The source address as NodeAddress
	 */
	public NodeAddress getSrc() {
		return new NodeAddress(data[2], data[3]);
	}

	/**
	 * Sets the source address.
	 * 
	 * @param valueH The HIGH byte.
	 * @param valueL The LOW byte.
	 */
	public void setSrc(byte valueH, byte valueL) {
		this.data[2] = valueH;
		this.data[3] = valueL;
	}

	/**
	 * Sets the source address.
	 * 
	 * @param node The NodeAddress of the source.
	 */
	public void setSrc(NodeAddress node) {
		this.setSrc(node.getHigh(), node.getLow());
	}

	/**
	 * Gets the destiny address.
	 * 
	 * @return The destiny address as NodeAddress.
	 */
	public NodeAddress getDst() {
		return new NodeAddress(data[4], data[5]);
	}

	/**
	 * Sets the destiny address.
	 * 
	 * @param valueH The HIGH byte.
	 * @param valueL The LOW byte.
	 */
	public void setDst(byte valueH, byte valueL) {
		this.data[4] = valueH;
		this.data[5] = valueL;
	}

	/**
	 * Sets the destiny address. 
	 * 
	 * @param node The NodeAddress of the destination.
	 */
	public void setDst(NodeAddress node) {
		this.setDst(node.getHigh(), node.getLow());
	}

	/**
	 * Gets the type of the packet.
	 * 
	 * @return The packet type.
	 */
	public int getType() {
		return data[6] & 0xff;
	}

	/**
	 * Sets the type of the packet.
	 * 
	 * @param value The type of the packet
	 */
	public void setType(byte value) {
		this.data[6] = value;
	}

	/**
	 * Gets the Time To Live counter.
	 * 
	 * @return The ttl as int.
	 */
	public int getTtl() {
		return data[7] & 0xff;
	}

	/**
	 * Sets the Time To Live counter.
	 * 
	 * @param value The ttl as byte
	 */
	public void setTtl(byte value) {
		this.data[7] = value;
	}

	/**
	 * Gets the address of for the next hop.
	 * 
	 * @return the NodeAddress of the next hop.
	 */
	public NodeAddress getNxhop() {
		return new NodeAddress(data[8], data[9]);
	}

	/**
	 * Sets the NodeAddress of the next hop.
	 * 
	 * @param valueH The HIGH byte.
	 * @param valueL The LOW byte.
	 */
	public void setNxhop(byte valueH, byte valueL) {
		this.data[8] = valueH;
		this.data[9] = valueL;
	}

	/**
	 * Sets the NodeAddress of the next hop. 
	 * 
	 * @param node The next hop address as NodeAddress.
	 */
	public void setNxhop(NodeAddress node) {
		this.setNxhop(node.getHigh(), node.getLow());
	}

	/**
	 * Gets the distance to the sink in number of hops.
	 * 
	 * @return The distance as int.
	 */
	public int getDist() {
		return data[10] & 0xff;
	}

	/**
	 * Sets the distance to the sink in number of hops.
	 * 
	 * @param value The new distance as byte.
	 */
	public void setDist(byte value) {
		this.data[10] = value;
	}

	/**
	 * Gets the battery level.
	 * 
	 * @return The battery level in percentage (int).
	 */
	public int getBatt() {
		return data[11] & 0xff;
	}

	/**
	 * Sets the battery level.
	 * 
	 * @param value The new battery level in percentage as byte.
	 */
	public void setBatt(byte value) {
		this.data[11] = value;
	}

	/**
	 * Gets the number of neighbours byte.
	 * 
	 * @return The number of neighbours nodes.
	 */
	public int getNeigh() {
		return data[12] & 0xff;
	}

	/**
	 * Sets the number of neighbours byte.
	 * 
	 * @param value The new number of neighbours as byte.
	 */
	public void setNeigh(byte value) {
		this.data[12] = value;
	}

	/**
	 * Gets a copy of the payload bytes.
	 * 
	 * @return The payload as Byte[NwkSize].
	 */
	public byte[] getPayload() {
		switch (getType()) {
		case 2:
			// For type 2 the payload starts after the full 13-byte header. Every other type starts
			// at byte 10, so its payload includes the dist, batt and neigh bytes.
			return Arrays.copyOfRange(this.data, 13, data.length);
		default:
			return Arrays.copyOfRange(this.data, 10, data.length);
		}
	}

	/**
	 * Sets the new payload.
	 * 
	 * @param payload The new payload as byte[NwkSize].
	 */
	public void setPayload(byte[] payload) {
		// Writes where getPayload reads: byte 13 for type 2, byte 10 otherwise. A payload longer
		// than the room left makes arraycopy throw IndexOutOfBoundsException.
		System.arraycopy(payload, 0, this.data, getType() == 2 ? 13 : 10, payload.length);
	}

	/**
	 * Returns a NodeAddress object containing the information related
	 * to a neighbour defined in the routing packet.
	 * 
	 * @param i The neighbour number.
	 * 
	 * @return A NodeAddress object with the neighbour NodeAddress 
	 * or null if packet type invalid or index requested is not available.
	 */
	public NodeAddress getNeighbourAddress(int i) {
		if (this.getType() == 2) {
			// Neighbour i holds its high byte at 13+3i, its low byte at 14+3i and its weight at
			// 15+3i. For example, i=0 uses bytes 13, 14, 15 and i=2 uses 19, 20, 21.
			int j = i * 3 + 14;
			if (j < this.data.length) {
				return new NodeAddress(data[j-1], data[j]);
			}
		}
		return null;
	}

	/**
	 * Gets the weight of a neighbour defined in the routing packet.
	 * 
	 * @param i The neighbour number.
	 * 
	 * @return The weight of the requested neighbour or -1
	 * in case the request neighbour was not found.
	 */
	public int getNeighbourWeight(int i) {
		if (this.getType() == 2) {
			// Returns -1 for non-routing packets or an index past the array end.
			int j = i * 3 + 15;
			if (j < this.data.length) {
				return data[j] & 0xff;
			}
		}
		return -1;
	}
	
	@Override
	public String toString() {
		StringBuilder str = new StringBuilder("[");
		for (byte b : data) {
			// Each byte is printed unsigned, padded to width 3, and followed by a comma, including
			// the last one.
			str.append(String.format("%3d", b & 0xff)).append(",");
		}
		str.append("]");
		return str.toString();
	}

	/**
	 * Gets the current packet byte array.
	 * 
	 * @return The current packet in byte array format.
	 */
	public byte[] toByteArray() {
		return this.data;
	}
	
	/**
	 * Method to convert the neighbors bytes to a hashmap. 
	 * This method have the purpose to facilitate the user 
	 * about the comprehension of how the data is coded 
	 * over the wi-sun network.
	 * 
	 * @return A hashmap with the neighbours combined in each entry: 
	 * the key represent the neighbour address and the value, the neighbour weight.
	 */
	public HashMap<NodeAddress, Byte> getNeighborsHashMap() {
		
		HashMap<NodeAddress, Byte> map = new HashMap<NodeAddress, Byte>();
		
		// The count comes from byte 12, not from the array size. Indices past the array give a
		// null key with weight -1.
		int nNeig = this.getNeigh();
		
		for(int i=0; i<nNeig; i++) {
			
			// Duplicate addresses keep only the weight of the last one.
			map.put(this.getNeighbourAddress(i), (byte) this.getNeighbourWeight(i));
			
		}
		
		return map;
		
	}
	
	/**
	 * Method to set the neighbourhood of the packet.
	 * 
	 * @param map A hashmap is used to facilitate the code of how 
	 * the data must be transmitted over the WiSun network:
	 * the key must be filled with the neighbour address and the 
	 * value with the neighbour's weight.
	 */
	public void setNeighborsHashMap(HashMap<NodeAddress, Byte> map) {
		
		// The new size is 13 + 3n, so 2 neighbours give 19 bytes. Any old bytes past the header
		// are dropped. Entries are written in HashMap iteration order.
		byte [] newData = new byte [13+3*map.size()];
		int i = 13;
		
		for (Map.Entry<NodeAddress, Byte> entry : map.entrySet()) {

			newData[i] = entry.getKey().getHigh();
			i++;
			newData[i] = entry.getKey().getLow();
			i++;
			newData[i] = entry.getValue();
			i++;

		}
				
		// The casts wrap above 255, so 81 neighbours give a length of 256, stored as 0.
		this.data[0] = (byte) (13 + 3*map.size());
		this.data[12] = (byte) map.size();
				
		// The header is copied only after len and neigh are updated, so the new array carries the
		// new values.
		System.arraycopy(this.data, 0, newData, 0, 13);

		this.data = newData;
	}

}
