/*
 * Holds an immutable snapshot of a source's connection, last-seen time and error state. Each mark
 * method builds a new instance stamped with the caller's nowMillis, so callers must keep the
 * returned value. A lastTimeMillis of -1 means no time is known. The error condition exists only
 * while an error message is present.
 */
package com.landetia.lightning.source;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Date;

/**
 * The SourceStatus class implements the status of a Source object.
 */
public class SourceStatus implements Serializable {
	private final boolean connected;
	private final long asOfTimeMillis;
	private final long lastTimeMillis;
	private final String errorMessage;
	private final Exception errorException;
	
	private SourceStatus(final long asOfTimeMillis, final boolean connected, final long lastTimeMillis, 
			final String errorMessage, final Exception errorException) {
		super();
		this.asOfTimeMillis = asOfTimeMillis;
		this.connected = connected;
		this.lastTimeMillis = lastTimeMillis;
		// An exception with no explicit message supplies its own message. If that is also null,
		// isErrorCondition reports no error.
		this.errorMessage = errorMessage==null ? 
					(errorException == null ? null : errorException.getMessage())
					: errorMessage;
		this.errorException = errorException;
	}
	public SourceStatus(final long nowMillis, final boolean connected) {
		this(nowMillis, connected, -1, null, null);
	}
	
	public SourceStatus markConnected(final long nowMillis, final boolean connected) {
		// An unchanged state returns this same object, so asOfTime keeps its older value.
		if (this.connected==connected) return this;
		return new SourceStatus(nowMillis, connected, this.lastTimeMillis, this.errorMessage, this.errorException);
	}
	
	public SourceStatus markLastTime(final long nowMillis, final long lastTimeMillis) {
		// Connection is inferred from the time: a value of 0 or more gives connected, and -1 gives
		// disconnected.
		return new SourceStatus(nowMillis, lastTimeMillis > -1, lastTimeMillis, this.errorMessage, this.errorException);
	}

	public SourceStatus markErrorCondition(final long nowMillis, boolean connected, final String errorMessage, Exception errorException) {
		// Passing null for both the message and the exception clears the error condition.
		return new SourceStatus(nowMillis, connected, this.lastTimeMillis, errorMessage, errorException);
	}
	
	public boolean isConnected() {
		return connected;
	}
	public long getAsOfTimeMillis() { return this.asOfTimeMillis;}
	public Date getAsOfTime() { return new Timestamp(this.asOfTimeMillis); }
	public long getLastTimeMillis() {
		return lastTimeMillis;
	}
	public Date getLastTime() {
		// A negative time, such as the -1 default, yields null rather than a timestamp.
		return this.lastTimeMillis<0 ? null : new Timestamp(this.lastTimeMillis);
	}
	
	public boolean isErrorCondition() {
		return errorMessage != null;
	}
	public String getErrorMessage() {
		return errorMessage;
	}
	public Exception getErrorException() {
		return errorException;
	}

}
