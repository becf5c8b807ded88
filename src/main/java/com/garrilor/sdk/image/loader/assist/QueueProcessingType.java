/*
 * Mapped to the library's enum by name, so the names must match.
 */
package com.garrilor.sdk.image.loader.assist;

/**
 * The order in which queued image loads run.
 */
public enum QueueProcessingType {
	FIFO, LIFO
}
