package org.server;

import java.awt.Component;
import java.awt.Rectangle;
import java.net.DatagramPacket;
import java.nio.ByteBuffer;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import javax.swing.Box;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
* The handler class processes a single request received by the server.
* Each request has a series of structural information and its
* processing will output the received data using a
* Swing library visual interface (for demonstration objectives).
*/
public class Handler implements Runnable {
	private byte [] real_request;
	private Box box;
	private JFrame frame;
	
	public Handler(JFrame frame, Box box, DatagramPacket from_client, byte [] request) {

		this.box = box;
		this.frame = frame;
		
		// Copies only the bytes this datagram filled, so the packet array's length equals the
		// datagram length. NetworkPacket uses that length as the end of the payload.
		this.real_request = new byte [from_client.getLength()];
		for (int i = 0; i < from_client.getLength(); i++) {
			real_request[i] = request[i];
		}
	}

	@Override
	public void run()  {
		NetworkPacket networkPacket = new NetworkPacket(real_request);
		
		byte [] avg = new byte[8];
		byte [] payload = networkPacket.getPayload();
		
		// The payload is read as byte 0 for the sensor key and bytes 1 to 8 for a double.
		// ByteBuffer reads it big-endian by default.
		System.arraycopy(payload, 1, avg, 0, avg.length);
		
		byte key = payload[0];
		
		String receivedKey = SensorType.getSensorType(key).name();
		String receivedValue = "" + ByteBuffer.wrap(avg).getDouble();
		
		LocalDateTime localDateTime = LocalDateTime.now();
		String message = localDateTime.format(DateTimeFormatter.ISO_LOCAL_DATE_TIME) + ": " + receivedKey + " = " + receivedValue;
		// The window is changed on the event thread only, one reading after another.
		SwingUtilities.invokeLater(() -> {
			JLabel label = new JLabel(message);
			label.setAlignmentX(Component.LEFT_ALIGNMENT);
			box.add(label);
			frame.revalidate();
			frame.repaint();
			// Scrolls the box so the newly added label comes into view.
			box.scrollRectToVisible(new Rectangle(label.getX(), label.getY(), frame.getWidth(), frame.getHeight()));
			
			frame.revalidate();
			frame.repaint();
		});

	}

}
