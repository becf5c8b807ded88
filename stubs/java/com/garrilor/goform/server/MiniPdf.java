package com.garrilor.goform.server;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Part of the stand-in for the GoForm server (see GoFormServer): writes a plain text PDF (A4 pages,
 * Helvetica 11pt, 46 lines a page). Helvetica has no Chinese glyphs, so every non-ASCII character is
 * written as the text "\\uXXXX".
 */
final class MiniPdf {

	private static final int LINES_PER_PAGE = 46;

	private MiniPdf() {
	}

	static byte[] write(List<String> lines) {
		List<List<String>> pages = new ArrayList<>();
		for (int i = 0; i < Math.max(1, lines.size()); i += LINES_PER_PAGE) {
			pages.add(lines.subList(Math.min(i, lines.size()), Math.min(i + LINES_PER_PAGE, lines.size())));
		}
		int n = pages.size();
		// objects: 1 catalog, 2 pages, 3 font, then page k at 4+2k and its content at 5+2k
		List<String> objs = new ArrayList<>();
		objs.add("<< /Type /Catalog /Pages 2 0 R >>");
		StringBuilder kids = new StringBuilder();
		for (int k = 0; k < n; k++) {
			kids.append(4 + 2 * k).append(" 0 R ");
		}
		objs.add("<< /Type /Pages /Kids [" + kids + "] /Count " + n + " >>");
		objs.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>");
		for (int k = 0; k < n; k++) {
			StringBuilder s = new StringBuilder("BT /F1 11 Tf 16 TL 50 800 Td\n");
			for (String line : pages.get(k)) {
				s.append('(').append(escape(line)).append(") Tj T*\n");
			}
			s.append("ET\n");
			objs.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R >> >> /Contents "
					+ (5 + 2 * k) + " 0 R >>");
			objs.add("<< /Length " + s.length() + " >>\nstream\n" + s + "endstream");
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		StringBuilder xref = new StringBuilder("xref\n0 " + (objs.size() + 1) + "\n0000000000 65535 f \n");
		put(out, "%PDF-1.4\n");
		for (int i = 0; i < objs.size(); i++) {
			xref.append(String.format("%010d 00000 n \n", out.size()));
			put(out, (i + 1) + " 0 obj\n" + objs.get(i) + "\nendobj\n");
		}
		int start = out.size();
		put(out, xref + "trailer\n<< /Size " + (objs.size() + 1) + " /Root 1 0 R >>\nstartxref\n" + start + "\n%%EOF\n");
		return out.toByteArray();
	}

	/** PDF string escapes, and non-ASCII as the visible text \\uXXXX. */
	private static String escape(String line) {
		StringBuilder b = new StringBuilder();
		for (char c : line.toCharArray()) {
			if (c == '(' || c == ')' || c == '\\') {
				b.append('\\').append(c);
			} else if (c < 32 || c > 126) {
				b.append(String.format("\\\\u%04X", (int) c));
			} else {
				b.append(c);
			}
		}
		return b.toString();
	}

	private static void put(ByteArrayOutputStream out, String s) {
		byte[] b = s.getBytes(StandardCharsets.ISO_8859_1);
		out.write(b, 0, b.length);
	}
}
