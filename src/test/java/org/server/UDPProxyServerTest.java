/*
 * Runs UDPProxyServer on loopback, either through main (a host and a first port, served as four
 * consecutive ports) or through runServer (one port). Each test sends a sensor reading as a UDP
 * data packet and polls the "DATA CENTER LOG" windows for a label reading "<time>: SENSOR =
 * value". System.out is captured so that each send waits for the server's "Waiting for connections
 * on" line, because a datagram sent before its port is bound is lost.
 */
package org.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class UDPProxyServerTest {
	/**
	 * Matches an ISO local date-time with fractional seconds of any length or none, then ": ".
	 */
	private static final String TIME = "\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d[.\\d]*: ";

	private final InetAddress loopback = InetAddress.getLoopbackAddress();
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private final PrintStream stdout = System.out;

	@BeforeEach
	void captureOut() {
		System.setOut(new PrintStream(out, true));
	}

	@AfterEach
	void restoreOut() {
		System.setOut(stdout);
	}

	@Test
	void mainServesFourPortsIntoOneLog() throws Exception {
		int port = freePorts(4);
		// The waits below run on this same thread, so main must return while the servers keep
		// running.
		UDPProxyServer.main(new String[] { "127.0.0.1", "" + port });
		for (int i = 0; i < 4; i++) {
			awaitOut("Waiting for connections on /127.0.0.1:" + (port + i));
		}
		List<Boolean> addedOnEventThread = new CopyOnWriteArrayList<>();
		// The listeners are added before the sends, so they record, for each label added, whether
		// it was added on the event thread.
		for (Container box : boxes()) {
			box.addContainerListener(new ContainerAdapter() {
				@Override
				public void componentAdded(ContainerEvent e) {
					addedOnEventThread.add(SwingUtilities.isEventDispatchThread());
				}
			});
		}

		send(port, (byte) 0, 21.5);
		// Keys 0 and 1 are TEMPERATURE and HUMIDITY, sent to the first and the last of the four
		// ports.
		send(port + 3, (byte) 1, 55.25);

		awaitLogLine(TIME + "TEMPERATURE = 21.5");
		awaitLogLine(TIME + "HUMIDITY = 55.25");
		// An empty invokeAndWait lets work already queued on the event thread finish; the list
		// must then hold exactly two true entries.
		SwingUtilities.invokeAndWait(() -> { });
		assertEquals(List.of(true, true), addedOnEventThread);
	}

	@Test
	void runServerServesOnePortWithItsOwnWindow() throws Exception {
		int port = freePorts(1);
		Thread server = new Thread(() -> {
			try {
				UDPProxyServer.runServer(loopback, port);
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		// Marked daemon so the server thread cannot keep the JVM running.
		server.setDaemon(true);
		server.start();
		awaitOut("Waiting for connections on /127.0.0.1:" + port);

		send(port, (byte) 2, 1013.25);

		awaitLogLine(TIME + "PRESSURE = 1013.25");
	}

	@Test
	void portThatIsNotANumberPrintsUsageAndOpensNoWindow() throws Exception {
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		PrintStream stderr = System.err;
		// Frame.getFrames also lists frames left by earlier tests, so counts are compared rather
		// than checked for zero.
		int frames = Frame.getFrames().length;
		System.setErr(new PrintStream(err, true));
		try {
			UDPProxyServer.main(new String[] { "127.0.0.1", "port" });
		} finally {
			System.setErr(stderr);
		}
		assertTrue(err.toString().startsWith("Use: java UDPProxyServer"), err.toString());
		assertEquals(frames, Frame.getFrames().length);
	}

	/** A first port from which n consecutive UDP ports are free on loopback. */
	private int freePorts(int n) throws Exception {
		while (true) {
			int port;
			// Binding port 0 lets the system pick a free port, and the probe is closed before the
			// range check.
			try (DatagramSocket probe = new DatagramSocket(0, loopback)) {
				port = probe.getLocalPort();
			}
			// The range must end within 65535; for example, 65533 with n = 4 gives 65537 and is
			// rejected, and another start is drawn.
			if (port + n <= 65535 && free(port, n)) {
				return port;
			}
		}
	}

	private boolean free(int port, int n) {
		for (int i = 0; i < n; i++) {
			// The empty body closes each probe at once, and a failed bind on any port rejects the
			// whole range.
			try (DatagramSocket probe = new DatagramSocket(port + i, loopback)) {
			} catch (SocketException e) {
				return false;
			}
		}
		return true;
	}

	/** Sends one reading as a sensor node does: a data packet with payload [key][double]. */
	private void send(int port, byte key, double value) throws Exception {
		// Nineteen bytes: a ten-byte header, all zero except len and type, then the 9-byte payload
		// at byte 10, since type 0 is not 2.
		NetworkPacket packet = new NetworkPacket(new byte[19]);
		packet.setLen((byte) 19);
		packet.setType((byte) 0);
		// ByteBuffer is big-endian by default, so the key byte is followed by the double's eight
		// bytes, high byte first.
		packet.setPayload(ByteBuffer.allocate(9).put(key).putDouble(value).array());
		try (DatagramSocket socket = new DatagramSocket()) {
			socket.send(new DatagramPacket(packet.toByteArray(), 19, loopback, port));
		}
	}

	private void awaitOut(String line) throws InterruptedException {
		await(() -> out.toString().contains(line), line);
	}

	private void awaitLogLine(String regex) throws InterruptedException {
		await(() -> logLines().stream().anyMatch(l -> l.matches(regex)), regex);
	}

	private void await(BooleanSupplier condition, String what) throws InterruptedException {
		// Polls up to 100 times at 50 ms, about five seconds, then checks once more so a failure
		// shows the captured output and the log lines.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
		assertTrue(condition.getAsBoolean(), "not seen: " + what + " in " + out + logLines());
	}

	/** The lines of every "DATA CENTER LOG" window's box. */
	private List<String> logLines() {
		List<String> lines = new ArrayList<>();
		for (Container box : boxes()) {
			for (java.awt.Component c : box.getComponents()) {
				lines.add(((JLabel) c).getText());
			}
		}
		return lines;
	}

	/** The box of every "DATA CENTER LOG" window. */
	private List<Container> boxes() {
		List<Container> boxes = new ArrayList<>();
		for (Frame frame : Frame.getFrames()) {
			if (frame instanceof JFrame && frame.getTitle().equals("DATA CENTER LOG")) {
				// The content pane's first child is the scroll pane, and its viewport view is the
				// box holding the labels.
				JScrollPane pane = (JScrollPane) ((JFrame) frame).getContentPane().getComponent(0);
				boxes.add((Container) pane.getViewport().getView());
			}
		}
		return boxes;
	}
}
