/*
 * Lays out each page as a Rect in content coordinates: the optional tips block comes first, then
 * the pages stacked with a gap between them. The view scrolls over that content with its scroll
 * offset clamped to the content size. It draws each visible page's bitmap stretched into its rect,
 * or a white placeholder. Every scroll, size change or settled zoom runs updatePages, which
 * requests decodes near the screen and frees the rest. pendingWidths matches each result in
 * decodeCallback to the request it answers and keeps the progress count balanced.
 */
package com.dralaren.document;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Scroller;

import com.dralaren.document.events.ZoomListener;
import com.dralaren.document.models.CurrentPageModel;
import com.dralaren.document.models.DecodingProgressModel;
import com.dralaren.document.models.ZoomModel;

/**
 * Shows a document's pages one under another, each as wide as the view times the zoom. It scrolls
 * by drag and fling, zooms by pinch, keeps the page at its centre in the CurrentPageModel, and has
 * the pages near the screen decoded (counted in the DecodingProgressModel) while it drops the
 * bitmaps of the others. A sample's tips, when set, are shown above the first page.
 */
public class DocumentView extends View implements ZoomListener {
  /** Passed to OpenErrListener when a page could not be decoded. */
  public static final int ERR_DECODE = 1;
  /** Pages are decoded at most this wide (or the view's width, if wider), to bound bitmap memory. */
  private static final int MAX_RENDER_WIDTH = 2048;

  /**
   * Told only once, on the first failed page decode. After that, updatePages requests no more
   * decodes.
   */
  public interface OpenErrListener {
    void OpenErr(int errCode);
  }

  private final ZoomModel zoomModel;
  private final DecodingProgressModel progressModel;
  private final CurrentPageModel currentPageModel;
  private final Scroller scroller;
  private final GestureDetector gestureDetector;
  private final ScaleGestureDetector scaleDetector;
  private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
  private final Paint pagePaint = new Paint();
  private final TextPaint tipsPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
  /**
   * gap is the vertical space between pages and tipsPadding the margin around the tips text, both
   * in pixels.
   */
  private final int gap;
  private final int tipsPadding;

  private DecodeService decodeService;
  private OpenErrListener openErrListener;
  private String sampleTips;
  private StaticLayout tipsLayout;
  private boolean shown;
  /**
   * Set by the first failed decode. Nothing resets it, so it blocks every later decode request of
   * this view.
   */
  private boolean failed;
  /**
   * True during a pinch, so that pages are rendered again only once the zoom has settled.
   */
  private boolean zooming;
  /**
   * Pinch focus in view coordinates. It is -1 when no pinch is under way, and zoomChanged then
   * uses the view's centre.
   */
  private float focusX = -1;
  private float focusY = -1;

  /**
   * pageRects, bitmaps and pendingWidths are parallel arrays indexed by page and are always
   * resized together in showDocument.
   */
  private Rect[] pageRects = new Rect[0];
  private Bitmap[] bitmaps = new Bitmap[0];
  /** The width a page is being decoded at, 0 when no decode of it is pending. */
  private int[] pendingWidths = new int[0];
  private int contentWidth;
  private int contentHeight;

  private final DecodeService.DecodeCallback decodeCallback = new DecodeService.DecodeCallback() {
    public void decodeComplete(int pageIndex, int width, Bitmap bitmap) {
      // A result that was cancelled or replaced by a request at another width is dropped.
      if (pageIndex >= pendingWidths.length || pendingWidths[pageIndex] != width) {
        if (bitmap != null) {
          bitmap.recycle();
        }
        return;
      }
      // Clearing the pending width and decreasing the count balances the increase made in
      // updatePages.
      pendingWidths[pageIndex] = 0;
      progressModel.decrease();
      if (bitmap == null) {
        if (!failed) {
          failed = true;
          if (openErrListener != null) {
            openErrListener.OpenErr(ERR_DECODE);
          }
        }
        return;
      }
      // The earlier bitmap of this page, rendered at another width, is recycled before it is
      // replaced.
      if (bitmaps[pageIndex] != null) {
        bitmaps[pageIndex].recycle();
      }
      bitmaps[pageIndex] = bitmap;
      invalidate();
    }
  };

  public DocumentView(Context context, ZoomModel zoomModel, DecodingProgressModel progressModel,
      CurrentPageModel currentPageModel) {
    super(context);
    this.zoomModel = zoomModel;
    this.progressModel = progressModel;
    this.currentPageModel = currentPageModel;
    // The gap is 4dp and the padding 8dp, both rounded to pixels. The tips text is 14sp.
    float density = context.getResources().getDisplayMetrics().density;
    gap = Math.round(4 * density);
    tipsPadding = Math.round(8 * density);
    tipsPaint.setColor(Color.rgb(0x33, 0x33, 0x33));
    tipsPaint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
    pagePaint.setColor(Color.WHITE);
    setBackgroundColor(Color.rgb(0xd6, 0xd6, 0xd6));
    setFocusable(true);
    scroller = new Scroller(context);
    gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
      @Override
      public boolean onDown(MotionEvent e) {
        // A new touch stops any fling that is still running.
        scroller.forceFinished(true);
        return true;
      }

      @Override
      public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // scrollBy goes through the overridden scrollTo, so drags are clamped to the content.
        scrollBy(Math.round(distanceX), Math.round(distanceY));
        return true;
      }

      @Override
      public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Velocities are negated because content moves against the finger. The bounds are the same
        // ones scrollTo clamps to.
        scroller.fling(getScrollX(), getScrollY(), -Math.round(velocityX), -Math.round(velocityY), 0,
            getMaxScrollX(), 0, getMaxScrollY());
        invalidate();
        return true;
      }
    });
    scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
      @Override
      public boolean onScaleBegin(ScaleGestureDetector detector) {
        // A pinch stops decode requests and any running fling until it ends.
        zooming = true;
        scroller.forceFinished(true);
        return true;
      }

      @Override
      public boolean onScale(ScaleGestureDetector detector) {
        focusX = detector.getFocusX();
        focusY = detector.getFocusY();
        // Each step multiplies the zoom by its factor. ZoomModel clamps the result and notifies
        // its listeners.
        DocumentView.this.zoomModel.setZoom(DocumentView.this.zoomModel.getZoom() * detector.getScaleFactor());
        return true;
      }

      @Override
      public void onScaleEnd(ScaleGestureDetector detector) {
        // The focus is reset before commit, so zoom changes made without a pinch pivot on the
        // view's centre.
        focusX = -1;
        focusY = -1;
        DocumentView.this.zoomModel.commit();
      }
    });
  }

  public void setDecodeService(DecodeService decodeService) {
    this.decodeService = decodeService;
  }

  public void setOnOpenErrListener(OpenErrListener listener) {
    this.openErrListener = listener;
  }

  /** Shows the sample's tips above the first page; null or empty shows none. */
  public void setSampleTips(String tips) {
    sampleTips = tips;
    // The layout is redone only once a document is shown, because tips move every page down.
    if (shown) {
      layoutPages();
      updatePages();
    }
    invalidate();
  }

  /** Lays out the opened document's pages and starts decoding the ones on screen. */
  public void showDocument() {
    // Needs a decode service with an open document. Its page count sizes every per-page array.
    int count = decodeService.getPageCount();
    pageRects = new Rect[count];
    for (int i = 0; i < count; i++) {
      pageRects[i] = new Rect();
    }
    bitmaps = new Bitmap[count];
    pendingWidths = new int[count];
    shown = true;
    layoutPages();
    // scrollTo calls updatePages through onScrollChanged only when the offset really changes. The
    // explicit call covers the case where it does not.
    scrollTo(0, 0);
    updatePages();
    invalidate();
  }

  private void layoutPages() {
    int width = getWidth();
    // There is nothing to lay out before a document is shown or before the view has a width.
    if (!shown || width <= 0) {
      return;
    }
    tipsLayout = null;
    int top = 0;
    // Tips are laid out only when the view is wider than twice the padding. For example, with
    // width 1080 and padding 24 the text wraps at 1032px, and the first page moves down by the
    // text height plus 48.
    if (sampleTips != null && sampleTips.length() > 0 && width > 2 * tipsPadding) {
      tipsLayout = new StaticLayout(sampleTips, tipsPaint, width - 2 * tipsPadding, Layout.Alignment.ALIGN_NORMAL,
          1f, 0f, false);
      top = tipsLayout.getHeight() + 2 * tipsPadding;
    }
    // For example, a width of 1080 at zoom 1.5 gives pages 1620 pixels wide.
    contentWidth = Math.round(width * zoomModel.getZoom());
    for (int i = 0; i < pageRects.length; i++) {
      float aspect = decodeService.getPageHeight(i) / decodeService.getPageWidth(i);
      // Each page's height keeps its aspect ratio. For example, a 612x792 page that is 1080 wide
      // is round(1397.6)=1398 tall.
      pageRects[i].set(0, top, contentWidth, top + Math.round(contentWidth * aspect));
      top = pageRects[i].bottom + gap;
    }
    // The gap after the last page is not part of the content.
    contentHeight = pageRects.length > 0 ? top - gap : top;
  }

  private int getMaxScrollX() {
    return Math.max(0, contentWidth - getWidth());
  }

  private int getMaxScrollY() {
    return Math.max(0, contentHeight - getHeight());
  }

  /** Keeps the scroll position within the pages. */
  @Override
  public void scrollTo(int x, int y) {
    // Both axes are clamped to [0, max], so content smaller than the view stays at offset 0.
    super.scrollTo(Math.max(0, Math.min(x, getMaxScrollX())), Math.max(0, Math.min(y, getMaxScrollY())));
  }

  @Override
  protected void onScrollChanged(int l, int t, int oldl, int oldt) {
    super.onScrollChanged(l, t, oldl, oldt);
    // Every drag or fling step re-checks which pages need bitmaps.
    updatePages();
  }

  @Override
  public void computeScroll() {
    // Called while drawing. While a fling runs, it moves the scroll one step and asks for another
    // frame.
    if (scroller.computeScrollOffset()) {
      scrollTo(scroller.getCurrX(), scroller.getCurrY());
      invalidate();
    }
  }

  /** The page under the content point y, or the last one. */
  private int pageAt(int y) {
    for (int i = 0; i < pageRects.length; i++) {
      // A point in the gap below a page counts as that page.
      if (y < pageRects[i].bottom + gap) {
        return i;
      }
    }
    // A point past every page counts as the last page. With no pages this returns -1, which is why
    // callers check the length first.
    return pageRects.length - 1;
  }

  /**
   * Sets the current page, then asks for the pages within half a screen of the view that lack a
   * bitmap of the wanted width, and releases the others.
   */
  private void updatePages() {
    int height = getHeight();
    if (!shown || getWidth() <= 0 || decodeService == null || decodeService.isRecycled()) {
      return;
    }
    if (pageRects.length > 0) {
      currentPageModel.setCurrentPageIndex(pageAt(getScrollY() + height / 2));
    }
    // The decode band reaches half a screen above and below the view. For example, with height
    // 2000 and scrollY 5000 it covers content y 4000 to 8000.
    int top = getScrollY() - height / 2;
    int bottom = getScrollY() + height + height / 2;
    // The render width is the page width, capped at the larger of the view width and
    // MAX_RENDER_WIDTH. On a 1080-wide view, 1620-wide pages render at 1620 and 4320-wide pages at
    // 2048.
    int target = Math.min(contentWidth, Math.max(getWidth(), MAX_RENDER_WIDTH));
    for (int i = 0; i < pageRects.length; i++) {
      if (pageRects[i].bottom >= top && pageRects[i].top <= bottom) {
        boolean stale = bitmaps[i] == null || bitmaps[i].getWidth() != target;
        // A page already waiting for this width is not requested again. A page waiting for another
        // width keeps its count and only changes its pending width, because the service replaces
        // its queued request.
        if (!zooming && !failed && stale && pendingWidths[i] != target) {
          if (pendingWidths[i] == 0) {
            progressModel.increase();
          }
          pendingWidths[i] = target;
          decodeService.decodePage(i, target, decodeCallback);
        }
      } else {
        // Pages outside the band free their bitmap and cancel any pending decode, which balances
        // the progress count.
        if (bitmaps[i] != null) {
          bitmaps[i].recycle();
          bitmaps[i] = null;
        }
        if (pendingWidths[i] != 0) {
          decodeService.stopDecoding(i);
          pendingWidths[i] = 0;
          progressModel.decrease();
        }
      }
    }
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    // The scroll is kept as a fraction of the content height across the new layout. For example,
    // 0.5 stays mid-document after a rotation.
    float fy = contentHeight > 0 ? (float) getScrollY() / contentHeight : 0;
    layoutPages();
    scrollTo(0, Math.round(fy * contentHeight));
    updatePages();
  }

  /** Keeps the content point under the pinch focus (or the view's centre) in place. */
  public void zoomChanged(float newZoom, float oldZoom) {
    // Zoom changes made before a document is shown or measured are kept only in the model and take
    // effect at the next layout.
    if (!shown || pageRects.length == 0 || getWidth() <= 0) {
      return;
    }
    float fx = focusX >= 0 ? focusX : getWidth() / 2f;
    float fy = focusY >= 0 ? focusY : getHeight() / 2f;
    // The focus point in content coordinates, measured before the new layout.
    float cx = getScrollX() + fx;
    float cy = getScrollY() + fy;
    int page = pageAt(Math.round(cy));
    Rect r = pageRects[page];
    // The point's position as a fraction of its page's height. After the new layout this finds the
    // same spot on the same page, even though the tips and gaps do not scale.
    float t = r.height() > 0 ? (cy - r.top) / r.height() : 0;
    layoutPages();
    r = pageRects[page];
    // Horizontal position scales linearly. For example, content x 600 going from zoom 1 to zoom 2
    // lands at 1200, so scrollX becomes 1200 minus fx.
    scrollTo(Math.round(cx * newZoom / oldZoom - fx), Math.round(r.top + t * r.height() - fy));
    invalidate();
  }

  /** Decodes the pages on screen again at the settled zoom. */
  public void commitZoom() {
    zooming = false;
    updatePages();
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // The scale detector sees every event. The gesture detector gets events only when no pinch is
    // in progress, so drag and pinch do not both move the view.
    scaleDetector.onTouchEvent(event);
    if (!scaleDetector.isInProgress()) {
      gestureDetector.onTouchEvent(event);
    }
    return true;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if (tipsLayout != null) {
      canvas.save();
      // The tips are drawn at a fixed content position and scroll with the canvas, like the pages.
      canvas.translate(tipsPadding, tipsPadding);
      tipsLayout.draw(canvas);
      canvas.restore();
    }
    int top = getScrollY();
    int bottom = top + getHeight();
    for (int i = 0; i < pageRects.length; i++) {
      Rect r = pageRects[i];
      // Only pages that overlap the visible area are drawn.
      if (r.bottom < top || r.top > bottom) {
        continue;
      }
      if (bitmaps[i] != null) {
        // The bitmap is stretched to fill its page rect. A render narrower than the rect because
        // of the width cap is therefore scaled up with filtering.
        canvas.drawBitmap(bitmaps[i], null, r, bitmapPaint);
      } else {
        canvas.drawRect(r, pagePaint);
      }
    }
  }
}
