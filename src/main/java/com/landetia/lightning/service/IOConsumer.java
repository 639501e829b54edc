/*
 * Consumer callback whose accept may throw IOException.
 */
package com.landetia.lightning.service;

import java.io.IOException;

@FunctionalInterface
public interface IOConsumer<T> {

	void accept(T t) throws IOException;
}
