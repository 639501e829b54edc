/*
 * Connects a writing thread to a reading thread through a fixed-size circular byte buffer. Out's
 * writes and In's reads go to pwrite1/pwriteN and pread1/preadN. These share buf, putptr, takeptr
 * and count under one lock, with notFull waking writers and notEmpty waking readers. A writer
 * waits at most the configured timeout for room, while a reader polls in 100 ms slices with no
 * overall limit until data arrives or the pipe closes. Out.close only ends the data, so the reader
 * drains the buffer before seeing -1; In.close and Pipe.close also interrupt the recorded threads.
 */
package com.landetia.lightning.util;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Pipe implements Closeable {
	
	private static final Logger LOG = LoggerFactory.getLogger(Pipe.class);
	private static final long MILLIS_PER_NANOS = 1_000_000;
	/**
	 * Readers wake every 100 ms to recheck closed, since Out.close sets the flag without
	 * signalling notEmpty.
	 */
	private static final long READER_WAIT_EMPTY_NANOS = MILLIS_PER_NANOS * 100;
	private static final long READER_WAIT_DEFAULT_MILLIS = 60_000;
	/**
	 * Limit on how long one write call may wait for room in the buffer.
	 */
	private final long timeoutNs;
	private final byte[] buf;
	private final int sz;
	private final In in;
	private final Out out;
	private final Lock lock;
	private final Condition notFull;
	private final Condition notEmpty;
	private final AtomicBoolean closed;
	/**
	 * Each holds the first thread that wrote or read, set once by compareAndSet, so pshutdown can
	 * interrupt it.
	 */
	private final AtomicReference<Thread> writerThread;
	private final AtomicReference<Thread> readerThread;
	/**
	 * putptr is the next slot to write, takeptr the next to read, count the bytes held (0..sz);
	 * all three change only while lock is held.
	 */
	private int putptr;
	private int takeptr;
	private int count;
	
	/**
	 * A timeout of zero, negative or over 60 s becomes 60 s; 5000 ms gives 5_000_000_000 ns. A
	 * negative bufsz throws NegativeArraySizeException.
	 */
	public Pipe(int bufsz, int timeoutMillis) {
		if (timeoutMillis <= 0 || timeoutMillis > READER_WAIT_DEFAULT_MILLIS) {
			timeoutNs = READER_WAIT_DEFAULT_MILLIS * MILLIS_PER_NANOS;
		} else {
			timeoutNs = timeoutMillis * MILLIS_PER_NANOS;
		}
		this.sz = bufsz;
		this.buf = new byte[bufsz];
		this.in = new In();
		this.out = new Out();
		this.lock = new ReentrantLock();
		this.notFull = lock.newCondition();
		this.notEmpty = lock.newCondition();
		this.closed = new AtomicBoolean(false);
		this.writerThread = new AtomicReference<>(null);
		this.readerThread = new AtomicReference<>(null); 
		this.putptr = 0;
		this.takeptr = 0;
		this.count = 0;
	}
	
	public In asInputStream() {
		return in;
	}

	public Out asOutputStream() {
		return out;
	}
	@Override
	public void close() {
		pshutdown();
	}
	private void pshutdown() {
		// compareAndSet makes shutdown run once; if Out.close already set closed, it fails and no
		// thread is interrupted or logged.
		if (closed.compareAndSet(false, true)) {
			Thread t = readerThread.getAndSet(null);
			if (t != null && ! t.isInterrupted() && t.isAlive()) {
				t.interrupt();
			}
			t = writerThread.getAndSet(null);
			if (t != null && ! t.isInterrupted() && t.isAlive()) {
				t.interrupt();
			}
			LOG.info("PIPE shutdown");
		}
	}
	private void pwrite1(int b) throws IOException {
		if (closed.get()) { throw new EOFException("closed"); }
		if (closed.get()) { throw new EOFException("closed"); }
		if (writerThread.compareAndSet(null, Thread.currentThread())) {
			LOG.debug("PIPE_W first write1 from thread={}", writerThread, new Exception("PIPE_W not an error, tracking stack."));
		}
		// The deadline is fixed before taking the lock, so time spent waiting for the lock counts
		// against the timeout.
		long t0 = System.nanoTime();
		long waitUntil = t0 + timeoutNs;
		try {
			lock.lockInterruptibly();
			try {
				waitForWriteSpace(waitUntil);
				buf[putptr] = (byte) (b & 0xFF);
				if (++putptr == sz) { putptr = 0; }
				++count;
				notEmpty.signalAll();
			} finally {
				lock.unlock();
			}
		} catch (InterruptedException e) {
			IOException throwe = new InterruptedIOException("PIPE_W lock interrupted");
			LOG.warn(throwe.getMessage(), e);
			throw throwe;
		}
	}
	private void pwriteN(byte[] b, int ofs, int len) throws IOException {
		long t0 = System.nanoTime();
		long waitUntil = t0 + timeoutNs;
		int free;
		int remain = len;
		if (writerThread.compareAndSet(null, Thread.currentThread())) {
			LOG.debug("PIPE_W first writeN from thread={}", writerThread, new Exception("PIPE_W not an error, tracking stack."));
		}
		try {
			// Copies at most the free space per lock hold, then releases the lock so the reader
			// can drain; all chunks share one deadline. Example: sz 4, empty buffer, len 10 writes
			// 4, waits for room, then continues.
			while (remain > 0) {
				// A close mid-write throws EOFException even if part of the array is already
				// buffered.
				if (closed.get()) { throw new EOFException("closed"); }
				lock.lockInterruptibly();
				try {
					free = waitForWriteSpace(waitUntil);
					int n = 0;
					while (n<free && remain > 0) {						
						buf[putptr] = b[ofs++];
						if (++putptr == sz) { putptr = 0; }
						--remain;
						++count;
						++n;
					}
					notEmpty.signalAll();
				} finally {
					lock.unlock();
				}
			} // while (remain > 0)
		} catch (InterruptedException e) {
			IOException throwe = new InterruptedIOException("PIPE_W lock interrupted");
			LOG.warn(throwe.getMessage(), e);
			throw throwe;
		}
	}
	public int pread1() throws IOException {
		if (closed.get() && count == 0) { return -1; }
		if (readerThread.compareAndSet(null, Thread.currentThread())) {
			LOG.debug("PIPE_R first read1 from thread={}", readerThread, new Exception("PIPE_R not an error, tracking stack."));
		}
		int b;
		try {
			lock.lockInterruptibly();
			try {
				waitWhileEmpty();
				// The mask gives 0..255, keeping -1 free for end of stream. A close while waiting
				// returns -1.
				b = buf[takeptr] & 0xFF;
				if (++takeptr == sz) { takeptr = 0; }
				--count;
				notFull.signalAll();
			} finally {
				lock.unlock();
			}
		} catch (EOFException e) {
			b = -1;
		} catch (InterruptedException e) {
			IOException throwe = new InterruptedIOException("PIPE_R lock interrupted");
			LOG.warn(throwe.getMessage(), e);
			throw throwe;
		}
		return b;
	}
	/**
	 * Blocks until a byte is buffered, then copies what is there, up to len, without waiting for
	 * more; it returns 1..len, -1 at end, or 0 when len is 0.
	 */
	private int preadN(byte[] b, int ofs, int len) throws IOException {
		int spaceRemain = len;
		int added = 0;
		// Once closed, bytes still buffered are read first; -1 comes when none are left.
		if (closed.get() && count == 0) { return -1; }
		if (readerThread.compareAndSet(null, Thread.currentThread())) {
			LOG.debug("PIPE_R first readN from thread={}", readerThread, new Exception("PIPE_R not an error, tracking stack."));
		}
		try {
			lock.lockInterruptibly();
			try {
				waitWhileEmpty(); // throws EOFException when closed
				while (count > 0 && spaceRemain > 0) {
					b[ofs++] = buf[takeptr];
					if (++takeptr == sz) { takeptr = 0; }
					--count;
					--spaceRemain;
					++added;
				}
				notFull.signalAll();
			} finally {
				lock.unlock();
			}
		} catch (EOFException e) {
			added = -1;
		} catch (InterruptedException e) {
			IOException throwe = new InterruptedIOException("PIPE_R lock interrupted");
			LOG.warn(throwe.getMessage(), e);
			throw throwe;
		}
		return added;
	}
	
	/**
	 * Called with lock held; returns the free byte count, at least 1. Throws IOException once
	 * waitUntil passes with the buffer still full, EOFException when closed,
	 * InterruptedIOException when interrupted, as pshutdown does.
	 */
	private int waitForWriteSpace(long waitUntil) throws IOException {
		long waitNs;
		while (count == sz) {
			waitNs = waitUntil - System.nanoTime();
			LOG.debug("PIPE_W wait {}", waitNs);
			if (waitNs <= 0L) { 
				IOException e = new IOException("PIPE_W timeout waiting for reader to make room"); 
				LOG.warn(e.getMessage(), e);
				throw e;
			}
			if (closed.get()) { throw new EOFException("closed"); }
			try {
				if (notFull.awaitNanos(waitNs) <= 0L) {
					// timeout
					LOG.debug("notFull.awaitNanos timeout");
				}
			} catch (InterruptedException e) {
				IOException throwe = new InterruptedIOException("PIPE_W interrupted waiting for reader to make room"); 
				LOG.warn(throwe.getMessage(), e);
				throw throwe;
			}
		}
		int avail = sz - count;
		return avail;
	}

	/**
	 * Loops on count rather than the await result, since awaitNanos may return early; a close seen
	 * while empty throws EOFException, which callers turn into -1.
	 */
	private int waitWhileEmpty() throws IOException {
		try {
			while (count == 0) {
				if (closed.get()) { throw new EOFException("closed"); }
				if (notEmpty.awaitNanos(READER_WAIT_EMPTY_NANOS) <= 0L) {
					// timeout
					LOG.debug("notEmpty.awaitNanos timeout");
				}
			}
		} catch (InterruptedException e) {
			IOException throwe = new InterruptedIOException("PIPE-R interrupted waiting for reader to make room"); 
			LOG.warn(throwe.getMessage(), e);
			throw throwe;
		}
		return count;
	}
	public final class Out extends OutputStream {
		/**
		 * The writer's end of data: no more writes, and the reader drains what is buffered before
		 * it gets -1. No thread is interrupted.
		 */
		@Override
		public void close() {
			closed.set(true);
		}

		@Override
		public void write(int b) throws IOException {
			pwrite1(b);
		}

		@Override
		public void write(byte[] b, int ofs, int len) throws IOException {
			pwriteN(b, ofs, len);
		}
	}
	public final class In extends BufferedInputStream {
		/**
		 * The inherited buffer goes unused: every read is overridden to reach the pipe, and skip,
		 * mark and reset throw.
		 */
		private In() { super(null); }
		@Override
		public void close() {
			// Unlike Out.close, this interrupts the recorded threads, so a writer blocked on a
			// full buffer fails with InterruptedIOException.
			pshutdown();
		}
		@Override
		public int read() throws IOException {
			return pread1();
		}
		@Override
		public int read(byte[] b) throws IOException {
			return preadN(b, 0, b.length);
		}
		@Override
		public int read(byte[] b, int ofs, int len) throws IOException {
			return preadN(b, ofs, len);
		}
		@Override
		public long skip(long n) {
			throw new UnsupportedOperationException("Unsupported");
		}
		@Override
		public int available() { 
			if (closed.get()) { return -1; }
			return 0;
		}
		@Override
		public void mark(int readlimit) {
			throw new UnsupportedOperationException("Unsupported");
		}
		@Override
		public void reset() {
			throw new UnsupportedOperationException("Unsupported");
		}
		@Override
		public boolean markSupported() {
			return false;
		}
	}  

}
