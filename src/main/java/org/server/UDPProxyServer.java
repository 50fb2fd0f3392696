/*
 * Reads a bind host and a base port from the command line and opens one log window whose scrolling
 * vertical box is shared by four Server threads listening on consecutive ports. Each received
 * datagram is handed to a Handler thread that appends a line to that box. runServer does the same
 * work with a single socket, running the receive loop on the calling thread.
 */
package org.server;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import javax.swing.Box;
import javax.swing.JFrame;
import javax.swing.JScrollPane;

/**
 * 
 * The main class of the server to be started from command line.
 * 
 *
 */
public class UDPProxyServer {
	public static void main(String[] args) throws IOException {
		int localport;
		InetAddress inetAddress;
		try {
			
			inetAddress = InetAddress.getByName(args[0]);
			// A non-numeric port throws NumberFormatException, a subclass of
			// IllegalArgumentException, so it reaches the usage message below.
			localport = Integer.parseInt(args[1]);
			
			final JFrame frame = new JFrame("DATA CENTER LOG");
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			frame.setSize(800, 300);
			frame.setLocationByPlatform(true);
			frame.setVisible(true);
			final Box box = Box.createVerticalBox();
			frame.add(new JScrollPane(box));
					
			// One server thread per consecutive port, all logging to the same window

			new Thread(new Server(frame, box, inetAddress, localport)).start();
			// With a base port of 5000, the four threads bind 5000, 5001, 5002 and 5003.
			new Thread(new Server(frame, box, inetAddress, localport+1)).start();
			new Thread(new Server(frame, box, inetAddress, localport+2)).start();
			new Thread(new Server(frame, box, inetAddress, localport+3)).start();
			
		} catch (IllegalArgumentException e) {
			System.err.println("Use: java UDPProxyServer <host> <remoteport> <localport>");	
		}
		

	}
	
	public static void runServer(InetAddress inetAddress, int localport) throws IOException {
		// The socket is bound before the window is built, so a bind failure throws to the caller
		// and no window is shown.
		DatagramSocket ds = new DatagramSocket(localport, inetAddress);
		final JFrame frame = new JFrame("DATA CENTER LOG");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setSize(800, 300);
		frame.setLocationByPlatform(true);
		frame.setVisible(true);
		final Box box = Box.createVerticalBox();
		frame.add(new JScrollPane(box));
			
		System.out.println("Waiting for connections on " + ds.getLocalAddress() + ":" + ds.getLocalPort());

	    while (true){
	        try{
	            // The Handler constructor copies the first getLength() bytes on this thread before
	            // the next receive; a datagram longer than 1024 bytes is cut to 1024.
	            byte[] request = new byte[1024];

	            DatagramPacket from_client = new DatagramPacket(request, request.length);
	            
	          	ds.receive(from_client);
	          
	          	// NEW THREAD HANDLES THE DIFFERENT REQUESTS FOR THE SENSORS
	          	new Thread(new Handler(frame, box, from_client, request)).start();
	          
	      	} catch (Exception e) {System.out.println(e);}
	    }
				
	}
	
}
