/*
 * Represents a package by a required non-empty name plus an optional version, description,
 * relative path and directory, which setters can change. addExternalResources wraps files in
 * LocalResource objects and accumulates them in a set owned by the package, which callers see only
 * as a read-only view. Equality and hashing use name and version only, so instances differing in
 * path or resources are equal.
 */
package com.zallador.is.wpm.impl;

import com.zallador.is.wpm.api.ILocalResource;
import com.zallador.is.wpm.api.IPackage;

import java.io.File;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * This is an internal implementation of a package for the
 * IS platform.
 *
 */
public class ISPackage implements IPackage {

	String name = null;
	String description = null;
	String version = null;
	Path path = null;
	File pkgDir = null;
	Set<ILocalResource> resources = null;

	public ISPackage(String name) {
		// StringUtils.isEmpty rejects both null and "", so every instance has a non-empty name.
		if (StringUtils.isEmpty(name)) {
			throw new IllegalArgumentException("'name' is a required parameter");
		}
		this.resources = new HashSet<ILocalResource>();
		this.name = name;
	}

	public ISPackage(String name, String version) {
		this(name);
		this.version = version;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public Path getRelativePath() {
		return path;
	}

	public void setRelativePath(Path path) {
		this.path = path;
	}

	@Override
	public File getResource() {
		return this.pkgDir;
	}

	public void setFile(File pkgDir) {
		this.pkgDir = pkgDir;
	}

	@Override
	public String getVersion() {
		return version;
	}

	@Override
	public void setVersion(String version) {
		this.version = version;

	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public void setDescription(String desc) {
		description = desc;
	}

	/**
	 * Builds a new set with one LocalResource per file, all sharing resourcePath, and adds them to
	 * the package's own resources. A null varargs array gives an empty set. A null element makes
	 * LocalResource throw.
	 */
	@Override
	public Set<ILocalResource> addExternalResources(Path resourcePath, File... resources) {
		Set<ILocalResource> localResources = new HashSet<ILocalResource>();
		if (resources != null) {
			for (File resource : resources) {
				LocalResource lr = new LocalResource(resourcePath, resource);
				localResources.add(lr);
			}
		}
		// The package set dedupes by LocalResource equality, so a file already attached under the
		// same path and file name is not added again; the returned set still lists it.
		this.resources.addAll(localResources);
		return localResources;
	}

	@Override
	public Set<ILocalResource> getExternalResources() {
		// The view reflects later additions but throws on any attempt to modify it.
		return Collections.unmodifiableSet(resources);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		ISPackage isPackage = (ISPackage) o;
		return Objects.equals(name, isPackage.name) &&
				Objects.equals(version, isPackage.version);
	}

	@Override
	public int hashCode() {
		return Objects.hash(name, version);
	}

}
