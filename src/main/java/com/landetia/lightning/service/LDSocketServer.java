/*
 * Accepts client connections on a TCP port and sends each LD record or time value to every
 * connected client. run blocks in accept and starts an LDSocketClientThread for each socket.
 * onData and onTime format the value once through a shared LDWriter into a byte buffer, then queue
 * the same bytes to each client. The client list is guarded by this object's monitor, which the
 * synchronized onData and onTime also hold. waitForStart lets a caller block until run has begun,
 * and close stops accepting and closes all clients.
 */
package com.landetia.lightning.service;

import com.landetia.circularcache.DataListener;
import com.landetia.lightning.ld.LD;
import com.landetia.lightning.ld.LDWriter;
import com.landetia.lightning.ld.LDWriterFactory;
import com.landetia.lightning.util.IOUtil;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.LockSupport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class LDSocketServer extends Thread implements DataListener<LD>, Closeable {
	public static final int DEFAULT_WRITEQ_SIZE = 5000;
	private static final Logger LOG = LoggerFactory.getLogger(LDSocketServer.class.getName());
	/**
	 * Nanoseconds in one millisecond, used to convert waits to System.nanoTime units.
	 */
	private static final long NS_PER_MS = 1000000;

	private final int port;
	private final String format;
	private final int writeQueueSize;

	private final AtomicBoolean keepRunning;
	private final ServerSocket server;

	private final List<LDSocketClientThread> clients;
	/**
	 * Output buffer for ldWriter. It is reset before each write, so it must only be used while
	 * holding this object's lock.
	 */
	private final ByteArrayOutputStream baos;
	private final LDWriter ldWriter;

	private volatile boolean started;
	private volatile Exception lastEx;

	public LDSocketServer(int listenPort, String format, int writeQueueSize) throws IOException {
		super(LDSocketServer.class.getSimpleName() + '-' + listenPort);
		setDaemon(true);

		this.format = format;
		this.writeQueueSize = writeQueueSize;

		clients = new ArrayList<>();

		server = new ServerSocket(listenPort);
		server.setReuseAddress(true);
		// A listen port of 0 binds an ephemeral port. port records the port actually bound, which
		// also names the thread below.
		port = server.getLocalPort();

		keepRunning = new AtomicBoolean(true);

		baos = new ByteArrayOutputStream(1024);
		// The writer is opened once over baos and reused for every record.
		ldWriter = LDWriterFactory.openWriter(format, baos, true);

		setName(LDSocketServer.class.getSimpleName() + '-' + port);

		started = false;
	}

	private void doWrite(IOConsumer<LDWriter> writeFct) {
		// With no clients, or after stopping, nothing is formatted.
		if (clients.isEmpty() || !keepRunning.get()) {
			LOG.debug("DBG skipping write clients={} keepRunning={}", clients.size(), keepRunning.get());
		} else {
			try {
				baos.reset();
				writeFct.accept(ldWriter);
				byte[] bytes = baos.toByteArray();
				// Empty output is not sent; clients would only log a warning about it.
				if (bytes.length > 0) {
					LOG.trace("DBG formatted {} bytes", bytes.length);
					// The same array instance is queued to every client.
					for (LDSocketClientThread client : clients) {
						client.onData(bytes);
					}
				}
			} catch (IOException ioe) {
				// A formatting failure is recorded and logged but not rethrown, so the caller
				// continues.
				lastEx = ioe;
				LOG.error("Failed to write LD to byte array: {}", ioe.toString());
			}

		}
	}

	@Override
	public synchronized void onData(LD dataToProcess) {
		doWrite((LDWriter l) -> l.write(dataToProcess));
	}

	@Override
	public synchronized void onTime(long dataToProcess) {
		doWrite((LDWriter l) -> l.write(dataToProcess));
	}

	String getFormat() {
		return format;
	}

	public int getPort() {
		return port;
	}

	public int getWriteQueueSize() {
		return writeQueueSize;
	}

	public Exception getLastEx() {
		return lastEx;
	}

	@Override
	public void run() {
		LOG.info("Started on port {}", getPort());
		// waitForStart is released before run first blocks in accept.
		signalThreadRunStarted();

		try {
			while (keepRunning.get()) {
				if (Thread.currentThread().isInterrupted()) {
					keepRunning.set(false);
					break;
				}

				Socket clientSocket = server.accept();
				startClient(clientSocket);
			}
		} 
		catch (InterruptedIOException e) {
			lastEx = e;
			keepRunning.set(false);
			LOG.info("Interrupted: {}", e.getMessage());
		} 
		catch (SocketException e) {
			lastEx = e;
			keepRunning.set(false);
			// A message containing "closed" is the expected result of close, so it is only logged
			// at debug.
			if (e.getMessage().contains("closed")) {
				LOG.debug(e.getMessage());
			} else {
				LOG.error("Server socket exception: {}", e.getMessage(), e);
			}
		} 
		catch (Exception e) {
			lastEx = e;
			keepRunning.set(false);
			LOG.error("Server run failed unexpectedly: {}", e.getMessage(), e);
		} finally {
			close();
		}

		LOG.info("Stopped on port {}", getPort());
	}

	@Override
	public void close() {
		LOG.info("close");
		keepRunning.set(false);

		if (!this.isInterrupted()) {
			this.interrupt();
		}

		// Closing the server socket makes the blocked accept in run throw, which the interrupt
		// alone does not do.
		IOUtil.safeClose(server);

		List<LDSocketClientThread> toStop;
		// The list is copied and cleared under the lock, and clients are closed afterwards. Each
		// client's close calls clientWasShutdown, which would otherwise change the list during the
		// iteration.
		synchronized (this) {
			toStop = new ArrayList<>(clients);
			clients.clear();
		}

		for (LDSocketClientThread client : toStop) {
			client.close();
		}
	}

	private synchronized void signalThreadRunStarted() {
		started = true;
		notifyAll();
	}

	/**
	 * Returns true once run has signalled its start, or false after maxWaitMillis. wait can wake
	 * early, so the loop rechecks both the flag and the time left. A maxWaitMillis of 0 or less
	 * returns false without checking the flag.
	 */
	public boolean waitForStart(long maxWaitMillis) {
		boolean isStarted = false;
		long waitUntilMillis = System.currentTimeMillis() + maxWaitMillis;

		try {
			while (true) {
				long now = System.currentTimeMillis();
				long remain = waitUntilMillis - now;
				if (remain <= 0) {
					break;
				}
				synchronized (this) {
					isStarted = started;
					if (isStarted) {
						break;
					}
					wait(remain);
				}
			}
		} catch (InterruptedException e) {
			lastEx = e;
			LOG.info("Interrupted while waiting for start: {}", e.getMessage());
			this.interrupt();
		}
		return isStarted;
	}

	/**
	 * Checks the client count about every 5 ms. It returns the count once the count reaches
	 * expectCount, or -1 on timeout or interrupt. For example, with expectCount 2 and a second
	 * client connecting after 12 ms, the next check returns 2.
	 */
	public int waitForClientCount(int expectCount, long maxWaitMillis) {
		long remainNanos = 0;
		long waitUntilNanos = System.nanoTime() + maxWaitMillis * NS_PER_MS;
		int cnt = -1;
		while ((remainNanos = waitUntilNanos - System.nanoTime()) > 0) {
			cnt = countClients();
			if (cnt >= expectCount) {
				break;
			}
			LockSupport.parkNanos(NS_PER_MS * 5);
			if (Thread.currentThread().isInterrupted()) {
				LOG.info("Interrupted while waiting for client count {}, got {}", expectCount, cnt);
				cnt = -1;
				break;
			}
		}
		// This also covers the case where the loop never runs, as when maxWaitMillis is 0 or less.
		if (remainNanos <= 0) {
			// ran out of time
			cnt = -1;
		}

		return cnt;
	}

	private synchronized int countClients() {
		return clients.size();
	}

	/**
	 * Returns a copy so callers can iterate without holding the lock.
	 */
	List<LDSocketClientThread> clientThreads() {
		List<LDSocketClientThread> result = new ArrayList<>();
		synchronized (this) {
			result.addAll(clients);
		}
		return result;
	}

	private void startClient(Socket clientSocket) throws IOException {
		// On failure the client constructor closes the socket itself. The exception then ends the
		// accept loop in run.
		LDSocketClientThread conThread = new LDSocketClientThread(this, clientSocket);
		synchronized (this) {
			// The client is added before it starts, so it is already in the list if its run ends
			// quickly and calls clientWasShutdown.
			clients.add(conThread);
		}
		conThread.start();
	}

	void clientWasShutdown(LDSocketClientThread clientCon) {
		synchronized (this) {
			clients.remove(clientCon);
		}
	}
}
