/*
 * Unlike the native renderer, this keeps only the page sizes parsed from the file, so a rendered
 * page carries no content and recycle does nothing.
 */
package org.lanreren.pdfdroid.codec;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.dralaren.document.codec.CodecContext;
import com.dralaren.document.codec.CodecDocument;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the native PDF renderer, which is not rebuilt. It reads the file itself: a file not
 * starting with "%PDF-" fails, the pages are the objects of /Type /Page in file order, and each
 * page's size is its /MediaBox, or the one it inherits through /Parent (US Letter if none). A page
 * is drawn as a plain white page carrying its number; its content is not drawn. Objects packed in
 * compressed object streams are not read.
 */
public class PdfContext implements CodecContext {
  private static final Pattern OBJECT = Pattern.compile("(\\d+)\\s+\\d+\\s+obj\\b(.*?)\\bendobj", Pattern.DOTALL);
  private static final Pattern TYPE_PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
  private static final Pattern MEDIA_BOX = Pattern.compile("/MediaBox\\s*(?:\\[([^\\]]*)\\]|(\\d+)\\s+\\d+\\s+R)");
  private static final Pattern PARENT = Pattern.compile("/Parent\\s+(\\d+)\\s+\\d+\\s+R");
  private static final float[] LETTER = { 612, 792 };

  public PdfContext() {
  }

  public CodecDocument openDocument(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buf = new byte[8192];
    for (int n; (n = in.read(buf)) > 0;) {
      out.write(buf, 0, n);
    }
    String text = new String(out.toByteArray(), "ISO-8859-1");
    if (!text.startsWith("%PDF-")) {
      throw new IOException("Not a PDF file");
    }
    // Each object's dictionary, without its stream data; a later revision of an object wins.
    Map<String, String> objects = new LinkedHashMap<String, String>();
    Matcher m = OBJECT.matcher(text);
    while (m.find()) {
      String body = m.group(2);
      int stream = body.indexOf("stream");
      objects.put(m.group(1), stream >= 0 ? body.substring(0, stream) : body);
    }
    List<float[]> sizes = new ArrayList<float[]>();
    for (String body : objects.values()) {
      if (TYPE_PAGE.matcher(body).find()) {
        sizes.add(mediaBox(objects, body));
      }
    }
    if (sizes.isEmpty()) {
      throw new IOException("No pages found");
    }
    return new PdfDocument(sizes);
  }

  /** The page's own /MediaBox, else the nearest ancestor's; as {width, height}. */
  private static float[] mediaBox(Map<String, String> objects, String body) {
    for (int depth = 0; body != null && depth < 32; depth++) {
      Matcher m = MEDIA_BOX.matcher(body);
      if (m.find()) {
        String array = m.group(1);
        if (array == null) {
          String ref = objects.get(m.group(2));
          array = ref == null ? "" : ref.replaceAll("[\\[\\]]", " ");
        }
        String[] v = array.trim().split("\\s+");
        try {
          float w = Math.abs(Float.parseFloat(v[2]) - Float.parseFloat(v[0]));
          float h = Math.abs(Float.parseFloat(v[3]) - Float.parseFloat(v[1]));
          if (w > 0 && h > 0) {
            return new float[] { w, h };
          }
        } catch (RuntimeException e) {
          // A malformed box counts as none.
        }
        return LETTER;
      }
      Matcher p = PARENT.matcher(body);
      body = p.find() ? objects.get(p.group(1)) : null;
    }
    return LETTER;
  }

  public void recycle() {
  }

  private static class PdfDocument implements CodecDocument {
    private final List<float[]> sizes;

    PdfDocument(List<float[]> sizes) {
      this.sizes = sizes;
    }

    public int getPageCount() {
      return sizes.size();
    }

    public float getPageWidth(int pageIndex) {
      return sizes.get(pageIndex)[0];
    }

    public float getPageHeight(int pageIndex) {
      return sizes.get(pageIndex)[1];
    }

    /**
     * In place of the page's drawing, an 800-pixel-wide request gets 100-pixel gray digits (width
     * / 8, at least 12) centred on white.
     */
    public Bitmap renderPage(int pageIndex, int width, int height) {
      Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
      bitmap.eraseColor(Color.WHITE);
      Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
      paint.setColor(Color.GRAY);
      paint.setTextAlign(Paint.Align.CENTER);
      paint.setTextSize(Math.max(12, width / 8f));
      new Canvas(bitmap).drawText(String.valueOf(pageIndex + 1), width / 2f, height / 2f, paint);
      return bitmap;
    }

    public void recycle() {
    }
  }
}
