/*
 * Serves one connected socket on its own daemon thread. The server pushes formatted byte blocks
 * into a bounded queue through onData. run polls that queue, writes each block to the socket, and
 * watches for a zero byte from the client, which ends the session. run always finishes in close,
 * which writes what is still queued, closes the socket and removes this client from its server.
 * Writes are synchronized on the output stream because close can run on a thread other than run's.
 */
package com.landetia.lightning.service;

import com.landetia.circularcache.DataListener;
import com.landetia.lightning.util.IOUtil;

import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client "thread" wrapper for connections to LD Server listener. Server creates
 * one of these for each client connected to that listen port.
 *
 */
public class LDSocketClientThread extends Thread implements DataListener<byte[]>, Closeable {
	/**
	 * Upper bound in seconds for each queue poll, so keepRunning and the input are checked at
	 * least this often even when no data arrives.
	 */
	public static final int POLL_SECS = 1;
	public static final int MAX_QUEUE_WAIT_SECS = 10;
	private static final Logger log = LoggerFactory.getLogger(LDSocketClientThread.class);

	private final LDSocketServer server;

	private final AtomicBoolean keepRunning;
	/**
	 * Guards close so that its drain, flush and server callback happen only once, even when run
	 * and another thread both call it.
	 */
	private final AtomicBoolean closed;
	private final BlockingQueue<byte[]> writeQueue;

	private final Socket socket;
	private final OutputStream out;
	private final InputStream in;

	/**
	 * Holds the failure that ended this client, or null. Expected disconnects (reset, broken pipe,
	 * EOF, interrupts) are not recorded here.
	 */
	private volatile Exception lastEx;

	public LDSocketClientThread(LDSocketServer server, Socket socket) throws IOException {
		super(LDSocketClientThread.class.getSimpleName() + "-" + socket.getRemoteSocketAddress().toString());
		setDaemon(true);

		this.server = server;
		this.socket = socket;

		// If stream setup fails, the socket is closed here because this thread will never run to
		// close it.
		try {
			socket.setKeepAlive(true);
			this.out = socket.getOutputStream();
			this.in = socket.getInputStream();
		} catch (IOException e) {
			IOUtil.safeClose(socket);
			lastEx = e;
			throw e;
		} catch (Exception e) {
			IOUtil.safeClose(socket);
			lastEx = e;
			throw new IOException("Error in client " + getName() + " initializer", e);
		}

		this.keepRunning = new AtomicBoolean(true);
		this.closed = new AtomicBoolean(false);

		// The capacity comes from the server. When the queue is full, onData treats the client as
		// stalled.
		this.writeQueue = new ArrayBlockingQueue<>(server.getWriteQueueSize());
	}

	@Override
	public void run() {
		log.info("{} Started", getName());

		try {
			while (keepRunning.get()) {
				byte[] toWrite = writeQueue.poll(POLL_SECS, TimeUnit.SECONDS);
				// An interrupt raised between polls ends the loop here. One raised during the poll
				// surfaces as InterruptedException instead.
				if (Thread.interrupted()) {
					// an interrupt was requested, we need to stop
					log.info("{} Interrupted", getName());
					break;
				}
				if (toWrite == null) {
					log.trace("{} DBG waited {} sec for poll with no data", getName(), POLL_SECS);
				} else {
					synchronized (out) {
						out.write(toWrite);
						out.flush();
					}
					log.trace("{} DBG wrote {} bytes ok", getName(), toWrite.length);
				}
				// Only bytes already available are read, so the loop never blocks on input. A 0
				// byte is taken as the client's close request, and any other byte is discarded.
				if (in.available() > 0) {
					int readNow = in.read();
					if (readNow == 0) {
						log.info("{} Client Socket close event", getName());
						keepRunning.set(false);
					}
				}
			}
		} 
		catch (InterruptedException | InterruptedIOException e) {
			keepRunning.set(false);
			log.info("{} Interrupted: {}", getName(), e.getMessage());
		}
		catch (SocketException se) {
			keepRunning.set(false);
			// Resets and broken pipes are treated as normal client disconnects: they are logged at
			// info and lastEx is not set.
			if (se.getMessage().contains("reset") || se.getMessage().contains("Broken pipe")) {
				log.info("{} Client Socket closed: {}", getName(), se.getMessage());
			} else {
				log.error("{} Client socket error: {}", getName(), se.getMessage(), se);
				lastEx = se;
			}
		} 
		catch (EOFException eof) {
			keepRunning.set(false);
			log.info("{} Client EOF: {}", getName(), eof.getMessage());
		}
		catch (Exception e) {
			keepRunning.set(false);
			log.error("{} Client run failed unexpectedly: {}", getName(), e.getMessage(), e);
			lastEx = e;
		} finally {
			// Runs on every exit path so the socket is closed and the server's client list is
			// updated.
			close();
		}

		log.info("{} Stopped", getName());
	}

	@Override
	public void onData(byte[] bytes) {
		if (bytes == null || bytes.length == 0) {
			// this is strictly FYI-client logging, the server filters these out.
			log.warn("{} given null/empty bytes", getName());
			return;
		}
		// offer never blocks, so a slow client cannot hold up the server thread that feeds every
		// client. A full queue stops this client instead.
		if (writeQueue.offer(bytes)) {
			log.trace("{} DBG WriteQ offered {} bytes", getName(), bytes.length);
		} else {
			log.error("{} WriteQ is full - client must have stopped - closing.", getName());
			keepRunning.set(false);
			// force our run loop out of the write poll
			this.interrupt();
		}
	}

	Exception getLastEx() {
		return lastEx;
	}

	@Override
	public void close() {
		// compareAndSet lets only the first caller proceed; any later call returns at once.
		if (!closed.compareAndSet(false, true)) {
			log.debug("{} already being closed", getName());
			return;
		}

		List<byte[]> remain = new ArrayList<>();
		// The queue is drained before the interrupt so pending blocks are kept. They are written
		// directly below if the socket is still open.
		int cnt = writeQueue.drainTo(remain);

		keepRunning.set(false);
		if (!this.isInterrupted()) {
			this.interrupt();
		}

		if (cnt > 0) {
			if (socket.isClosed()) {
				log.info("Cannot write remaining {} records to closed connection.", cnt);
			} else {
				try {
					synchronized (out) {
						for (byte[] bytes : remain) {
							out.write(bytes);
						}
						out.flush();
					}
					log.info("ok wrote remaining {} records before closing.", cnt);
				} catch (IOException ioe) {
					log.warn("Failed to write {} records to client", cnt, ioe);
				}
			}
		}

		IOUtil.safeClose(out);
		IOUtil.safeClose(socket);

		// The server drops this client from its list, so no more data is queued to it.
		server.clientWasShutdown(this);
	}

}
