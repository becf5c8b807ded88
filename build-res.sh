#!/usr/bin/env bash
# Packs src/main/res, the assets and the manifest with Debian's aapt into $1/resources.ap_,
# each resource pinned to the id that the committed R.java gives it (two passes).
set -e
t=$1; fw=/usr/share/android-framework-res/framework-res.apk; m=src/main/AndroidManifest.xml
rm -rf "$t/res" "$t/r"; mkdir -p "$t/r"; cp -r src/main/res "$t/res"
# Every id of R.java is declared, so layouts may name any of them as @id/NAME.
awk -F'[ =;]+' '/final class/ {t = $6} /final int / && t == "id" {printf "<item type=\"id\" name=\"%s\"/>\n", $6}' \
  src/main/java/com/garrilor/goform/R.java | { echo "<resources>"; cat; echo "</resources>"; } > "$t/res/values/ids.xml"
aapt package -f -M $m -S "$t/res" -I $fw -J "$t/r"
rm "$t/res/values/ids.xml"
awk -F'[ =;]+' '/final class/ {t = $6} /final int / {n = $6; if (FNR == NR) id[t "/" n] = $7; else if (t != "styleable") { if (t == "id") printf "<item type=\"id\" name=\"%s\"/>\n", n; printf "<public type=\"%s\" name=\"%s\" id=\"0x%x\"/>\n", t, n, id[t "/" n]}}' \
  src/main/java/com/garrilor/goform/R.java "$t/r/R.java" > "$t/public.lines"
{ echo "<resources>"; cat "$t/public.lines"; echo "</resources>"; } > "$t/res/values/public.xml"
mkdir -p src/main/assets
aapt package -f -M $m -S "$t/res" -A src/main/assets -I $fw -F "$t/resources.ap_"
