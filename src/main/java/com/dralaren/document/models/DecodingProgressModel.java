/*
 * Keeps a running count that DocumentView raises for each page decode it requests and lowers for
 * each result or cancellation. Listeners are told the new count after every change.
 */
package com.dralaren.document.models;

import com.dralaren.document.events.DecodingProgressListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Counts the page decodes that were asked for and have not come back yet.
 */
public class DecodingProgressModel {
  private final List<DecodingProgressListener> listeners = new ArrayList<DecodingProgressListener>();
  /**
   * No bound is applied, so keeping increase and decrease balanced is up to the caller.
   */
  private int currentlyDecoding;

  /** Listeners that are not a DecodingProgressListener are ignored. */
  public void addEventListener(Object listener) {
    if (listener instanceof DecodingProgressListener) {
      listeners.add((DecodingProgressListener) listener);
    }
  }

  public void increase() {
    currentlyDecoding++;
    notifyListeners();
  }

  public void decrease() {
    currentlyDecoding--;
    notifyListeners();
  }

  private void notifyListeners() {
    // A copy is iterated, so listeners can register others while they are being told.
    for (DecodingProgressListener l : new ArrayList<DecodingProgressListener>(listeners)) {
      l.decodingProgressChanged(currentlyDecoding);
    }
  }
}
