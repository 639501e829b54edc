package com.landetia.lightning.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * The input stream of a connected socket; closing it closes the socket.
 */
public class SocketStream extends FilterInputStream {

	private final Socket socket;

	public SocketStream(Socket socket) throws IOException {
		super(socket.getInputStream());
		this.socket = socket;
	}

	@Override
	public void close() throws IOException {
		try {
			super.close();
		} finally {
			socket.close();
		}
	}
}
