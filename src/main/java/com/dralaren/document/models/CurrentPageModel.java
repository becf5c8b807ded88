/*
 * Holds the index of the page the viewer centres on and passes each change to the registered
 * listeners.
 */
package com.dralaren.document.models;

import com.dralaren.document.events.CurrentPageListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The page the viewer shows at its centre. It is -1 until a document is laid out.
 */
public class CurrentPageModel {
  private final List<CurrentPageListener> listeners = new ArrayList<CurrentPageListener>();
  /**
   * Starting at -1 means the first real index, even 0, is always reported to listeners.
   */
  private int currentPageIndex = -1;

  /** Listeners that are not a CurrentPageListener are ignored. */
  public void addEventListener(Object listener) {
    if (listener instanceof CurrentPageListener) {
      listeners.add((CurrentPageListener) listener);
    }
  }

  /** Listeners hear of the index only when it changes. */
  public void setCurrentPageIndex(int index) {
    if (index == currentPageIndex) {
      return;
    }
    currentPageIndex = index;
    // A copy of the list is iterated, so a listener can add listeners during the notification
    // without a ConcurrentModificationException.
    for (CurrentPageListener l : new ArrayList<CurrentPageListener>(listeners)) {
      l.currentPageChanged(index);
    }
  }
}
