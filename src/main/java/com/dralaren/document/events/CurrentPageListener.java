package com.dralaren.document.events;

/**
 * Told by CurrentPageModel when another page becomes the current one.
 */
public interface CurrentPageListener {
  /** pageIndex is zero-based. */
  void currentPageChanged(int pageIndex);
}
