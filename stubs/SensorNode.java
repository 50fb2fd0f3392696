// Stand-in for a Wi-SUN sensor node: sends one reading to the running UDPProxyServer.
// Run against the built classes:
//   java -cp target/classes stubs/SensorNode.java <host> <port> <SENSOR> <value>

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;

import org.server.NetworkPacket;
import org.server.SensorType;

public class SensorNode {
	public static void main(String[] args) throws Exception {
		InetAddress host = InetAddress.getByName(args[0]);
		int port = Integer.parseInt(args[1]);
		byte key = (byte) SensorType.valueOf(args[2]).ordinal();
		double value = Double.parseDouble(args[3]);

		// A data packet (any type but 2): the payload starts at byte 10, [key][value as double].
		byte[] payload = ByteBuffer.allocate(9).put(key).putDouble(value).array();
		NetworkPacket packet = new NetworkPacket(new byte[10 + payload.length]);
		packet.setLen((byte) (10 + payload.length));
		packet.setNetId((byte) 1);
		packet.setSrc((byte) 0, (byte) 2);
		packet.setDst((byte) 0, (byte) 1);
		packet.setType((byte) 0);
		packet.setTtl((byte) 100);
		packet.setPayload(payload);
		System.out.println(packet);

		try (DatagramSocket socket = new DatagramSocket()) {
			byte[] data = packet.toByteArray();
			socket.send(new DatagramPacket(data, data.length, host, port));
		}
	}
}
