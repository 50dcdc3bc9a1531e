/*
 * Value object for one package known to a registry: its name, category, description, registration
 * date and where to fetch it. Only the location can change after construction.
 */
package com.zallador.is.wpm.registry;

import com.zallador.is.wpm.api.IRegistryPackage;
import com.zallador.is.wpm.api.IRegistryPackageLocation;

import java.time.LocalDate;

public class RegistryPackage implements IRegistryPackage {

	// Private data

	private String name;
	private String category;
	private String description;
	private LocalDate registeredDate;
	private IRegistryPackageLocation packageLocation;

	// Accessors
	
	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getCategory() {
		return category;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public LocalDate getRegisteredDate() {
		return registeredDate;
	}

	@Override
	public IRegistryPackageLocation getPackageLocation() {
		return packageLocation;
	}
	
	/**
	 * Lets callers attach a location after building; RemoteRegistry.dataToPackage uses this
	 * together with the name-only constructor.
	 */
	public void setPackageLocation(IRegistryPackageLocation packageLocation) {
		this.packageLocation = packageLocation;
	}

	// Constructors
	
	public RegistryPackage(String name, String category, String description, LocalDate registeredDate,
			IRegistryPackageLocation packageLocation) {
		
		this.name = name;
		this.category = category;
		this.description = description;
		this.registeredDate = registeredDate;
		this.packageLocation = packageLocation;
	}

	/**
	 * Leaves category, description, date and location null; of these, only the location can be set
	 * later.
	 */
	public RegistryPackage(String name) {
		this.name = name;
	}
}
