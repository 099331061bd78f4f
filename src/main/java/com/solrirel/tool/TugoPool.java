/*
 * Eagerly created singleton that holds no state; getTugoPool always returns that one instance.
 */
package com.solrirel.tool;

/**
 * The shared pool the wall adapters hold on to.
 */
public class TugoPool {
	private static final TugoPool pool = new TugoPool();

	public static TugoPool getTugoPool() {
		return pool;
	}
}
