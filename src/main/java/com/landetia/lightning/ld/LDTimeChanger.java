package com.landetia.lightning.ld;

/**
 * An interface which supports a method to change
 * the time from the ld object.
 * @param <T> Some sort of LD-like object
 */
public interface LDTimeChanger<T extends LD> {
    /**
     * Callers should use the returned value; it may or may not be the same object.
     */
    public T alterTimeNanos(T ld, long timeNanos);
}
