package org.server;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

import javax.swing.Box;
import javax.swing.JFrame;

/**
 * 
 * The server class will receive all requests sent to its port.
 * Each request has a series of structure informations and its
 * processing will output the received data using Swing library
 * visual interface, showing the information of all sensors at 
 * the same log.
 *
 */
public class Server implements Runnable{
	private InetAddress inetAddress;
	private int port;
	
	private JFrame frame;
	private Box box;
	
	public Server(JFrame frame, Box box, InetAddress inetaddr, int port) {
		this.inetAddress = inetaddr;
		this.port = port;
		this.frame = frame;
		this.box = box;
	}

	@Override
	public void run() {
		DatagramSocket ds = null;
	    
		try {
			// If binding fails, the trace is printed and this thread ends.
			ds = new DatagramSocket(this.port, inetAddress);
		} catch (SocketException e) {
			e.printStackTrace();
			return;
		}
		
		System.out.println("Waiting for connections on " + ds.getLocalAddress() + ":" + ds.getLocalPort());

	    while (true){
	        // Any exception while receiving or dispatching is printed, and the loop waits for the
	        // next datagram.
	        try{
	            // Datagrams longer than 1024 bytes are truncated to 1024 by receive.
	            byte[] request = new byte[1024];

	            DatagramPacket from_client = new DatagramPacket(request, request.length);
	            
	          	ds.receive(from_client);
	          	
	          	// NEW THREAD HANDLES THE DIFFERENT REQUESTS FOR THE SENSORS
	          	new Thread(new Handler(frame, box, from_client, request)).start();
	          
	      	} catch (Exception e) {System.out.println(e);}
	    }

	}

}
