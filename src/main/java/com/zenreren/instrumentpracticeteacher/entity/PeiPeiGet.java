/*
 * Serializable name, times_per_day, sort and sapling values. Numbers arrive as strings such as "2"
 * and "3", and sapling is not in the sample.
 */
package com.zenreren.instrumentpracticeteacher.entity;

import java.io.Serializable;

public class PeiPeiGet implements Serializable {
	private static final long serialVersionUID = -3200340352611468025L;
	/**
	 * {
            "name": "capo",
            "times_per_day": "2",
            "sort": "3"
        }
	 */

	public String name;
	public String times_per_day;
	public String sort;
	public String sapling;
}
