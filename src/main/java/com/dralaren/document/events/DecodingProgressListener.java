/*
 * Receives the new count of pending decodes after every increase and every decrease.
 */
package com.dralaren.document.events;

/**
 * Told by DecodingProgressModel how many page decodes are still pending.
 */
public interface DecodingProgressListener {
  void decodingProgressChanged(int currentlyDecoding);
}
