/*
 * Checks NetworkPacket's byte layout by setting fields, then reading both the raw array and the
 * getters. Header fields sit at fixed bytes and read back unsigned. The payload starts at byte 13
 * when the type byte is 2 and at byte 10 otherwise. Type-2 packets carry three-byte neighbour
 * entries (high, low, weight) from byte 13, and slots past the array read as a null address with
 * weight -1.
 */
package org.server;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.HashMap;

import org.junit.jupiter.api.Test;

class NetworkPacketTest {

	@Test
	void headerFieldsAtTheirBytesReadUnsigned() {
		// A packet built without an array is 256 bytes long, as asserted below.
		NetworkPacket packet = new NetworkPacket();
		packet.setLen((byte) -1);
		packet.setNetId((byte) 1);
		packet.setSrc(new NodeAddress((byte) 2, (byte) 3));
		packet.setDst((byte) 4, (byte) 5);
		packet.setType((byte) 6);
		packet.setTtl((byte) 7);
		packet.setNxhop(new NodeAddress((byte) 8, (byte) 9));
		packet.setDist((byte) 10);
		packet.setBatt((byte) 11);
		packet.setNeigh((byte) -2);

		byte[] data = packet.toByteArray();
		assertEquals(256, data.length);
		// Byte 0 (len, -1) and neigh (-2) are left out of the loop and checked through their
		// getters, which return them unsigned as 255 and 254.
		for (int i = 1; i < 12; i++) {
			assertEquals(i, data[i]);
		}
		assertEquals(255, packet.getLen());
		assertEquals(254, packet.getNeigh());
		assertEquals(1, packet.getNetId());
		assertEquals(new NodeAddress((byte) 2, (byte) 3), packet.getSrc());
		assertEquals(new NodeAddress((byte) 4, (byte) 5), packet.getDst());
		assertEquals(6, packet.getType());
		assertEquals(7, packet.getTtl());
		assertEquals(new NodeAddress((byte) 8, (byte) 9), packet.getNxhop());
		assertEquals(10, packet.getDist());
		assertEquals(11, packet.getBatt());
	}

	@Test
	void payloadStartsAtByte13ForRoutingAndAtByte10Otherwise() {
		byte[] data = new byte[16];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) i;
		}
		NetworkPacket packet = new NetworkPacket(data);
		// The constructor keeps the given array itself, so the setters below write into data.
		assertSame(data, packet.toByteArray());

		packet.setType((byte) 2);
		// With type 2 the payload runs from byte 13 to the end of the 16-byte array.
		assertArrayEquals(new byte[] { 13, 14, 15 }, packet.getPayload());

		packet.setType((byte) 1);
		assertArrayEquals(new byte[] { 10, 11, 12, 13, 14, 15 }, packet.getPayload());
		packet.setPayload(new byte[] { 9, 8 });
		// Only the first two payload bytes are overwritten; the rest stay as they were.
		assertArrayEquals(new byte[] { 9, 8, 12, 13, 14, 15 }, packet.getPayload());
	}

	@Test
	void neighboursRoundTripThroughTheMap() {
		NetworkPacket packet = new NetworkPacket();
		packet.setType((byte) 2);
		packet.setSrc((byte) 0, (byte) 7);
		HashMap<NodeAddress, Byte> map = new HashMap<>();
		map.put(new NodeAddress((byte) 0, (byte) 1), (byte) 200);
		map.put(new NodeAddress((byte) 1, (byte) 2), (byte) 30);

		packet.setNeighborsHashMap(map);

		// Two three-byte entries after 13 header bytes give 13 + 2 × 3 = 19, and len and neigh are
		// set to match.
		assertEquals(19, packet.toByteArray().length);
		assertEquals(19, packet.getLen());
		assertEquals(2, packet.getNeigh());
		assertEquals(2, packet.getType());
		assertEquals(new NodeAddress((byte) 0, (byte) 7), packet.getSrc());
		assertEquals(map, packet.getNeighborsHashMap());
		// Each address is looked up in the map because HashMap gives no fixed order; the weight
		// 200 is stored as byte -56 and read back unsigned, hence & 0xff.
		for (int i = 0; i < 2; i++) {
			NodeAddress address = packet.getNeighbourAddress(i);
			assertEquals(map.get(address) & 0xff, packet.getNeighbourWeight(i));
		}

		// One entry per address: a repeated neighbour keeps its last weight.
		NetworkPacket repeated = new NetworkPacket(new byte[] { 19, 0, 0, 0, 0, 0, 2, 0, 0, 0, 0, 0, 2, 1, 2, 5, 1, 2, 6 });
		HashMap<NodeAddress, Byte> last = new HashMap<>();
		last.put(new NodeAddress((byte) 1, (byte) 2), (byte) 6);
		assertEquals(last, repeated.getNeighborsHashMap());
	}

	@Test
	void noNeighbourPastTheArrayOrForOtherTypes() {
		NetworkPacket packet = new NetworkPacket(new byte[16]);
		packet.setType((byte) 2);
		packet.setNeigh((byte) 2);
		// Entry 0 fits in bytes 13 to 15 and reads as zeros, but entry 1 would need bytes 16 to
		// 18, past the array, so it is null with weight -1 and the map gains a null key.
		assertEquals(new NodeAddress((byte) 0, (byte) 0), packet.getNeighbourAddress(0));
		assertNull(packet.getNeighbourAddress(1));
		assertEquals(-1, packet.getNeighbourWeight(1));
		HashMap<NodeAddress, Byte> expected = new HashMap<>();
		expected.put(new NodeAddress((byte) 0, (byte) 0), (byte) 0);
		expected.put(null, (byte) -1);
		assertEquals(expected, packet.getNeighborsHashMap());

		packet.setType((byte) 1);
		// For any type but 2, even the first neighbour is absent.
		assertNull(packet.getNeighbourAddress(0));
		assertEquals(-1, packet.getNeighbourWeight(0));
	}

	@Test
	void toStringListsEveryByteUnsigned() {
		// Each byte is printed unsigned, right-aligned in three places and followed by a comma.
		assertEquals("[ 19,255,  0,]", new NetworkPacket(new byte[] { 19, -1, 0 }).toString());
	}
}
