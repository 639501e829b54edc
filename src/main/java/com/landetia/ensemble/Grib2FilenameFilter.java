package com.landetia.ensemble;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the file names that end in the given extension.
 */
public class Grib2FilenameFilter implements FilenameFilter {

	private final String extension;

	public Grib2FilenameFilter(String extension) {
		this.extension = extension;
	}

	@Override
	public boolean accept(File dir, String name) {
		return name.endsWith(extension);
	}
}
