/*
 * A plain enum of states; nothing here enforces an order of transitions.
 */
package com.mivorio.dev86290.app248382;

/**
 * Progress of a playlist load, save or expansion.
 */
public enum TaskState {
	PENDING,
	RUNNING,
	DONE,
	CANCELLED,
	ERROR
}
