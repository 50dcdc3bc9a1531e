/*
 * Pairs a relative path with a file, both required, and treats two resources as equal when they
 * have the same path and the same file name, ignoring the file's directory.
 */
package com.zallador.is.wpm.impl;

import com.zallador.is.wpm.api.ILocalResource;

import java.io.File;
import java.nio.file.Path;

public class LocalResource implements ILocalResource {

	private Path path = null;
	private File resourceFile = null;

	public LocalResource(Path resourcePath, File resourceFile) {
		// Either null argument aborts construction with IllegalArgumentException.
		if (resourcePath == null) {
			throw new IllegalArgumentException("'resourcePath' is a required parameter");
		}

		this.path = resourcePath;
		if (resourceFile == null) {
			throw new IllegalArgumentException("'resourceFile' is a required parameter");
		}
		this.resourceFile = resourceFile;
	}


	@Override
	public Path getRelativePath() {

		return this.path;
	}

	@Override
	public File getResource() {
		return resourceFile;
	}

	@Override
	public boolean equals(Object other) {
		if (this == other)
			return true;
		if (other == null)
			return false;

		if (other instanceof ILocalResource) {
			ILocalResource otherLR = (ILocalResource) other;
			return getRelativePath().equals(otherLR.getRelativePath()) &&
				getResource().getName().equals(otherLR.getResource().getName());
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		// Hashes only the path, which equals also compares, so equal resources share a hash.
		return path.hashCode();
	}

}
