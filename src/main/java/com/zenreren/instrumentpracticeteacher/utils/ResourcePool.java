package com.zenreren.instrumentpracticeteacher.utils;

import com.zenreren.instrumentpracticeteacher.entity.Instrument;

import java.util.Map;

/**
 * Data loaded once per process and shared by screens: the instruments by id.
 */
public class ResourcePool {
	/**
	 * Created eagerly, one per process.
	 */
	private static final ResourcePool instance = new ResourcePool();
	/**
	 * Null until setiMap is called. The map is kept as given, not copied.
	 */
	private Map<String, Instrument> iMap;

	public static ResourcePool getInstance() {
		return instance;
	}

	public Map<String, Instrument> getiMap() {
		return iMap;
	}

	public void setiMap(Map<String, Instrument> iMap) {
		this.iMap = iMap;
	}
}
