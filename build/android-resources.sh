#!/usr/bin/env bash
# Android resource step of the Maven build (run by exec-maven-plugin, see pom.xml):
# unpacks every AAR, compiles each res/ and the app's with Debian's aapt2, links them
# against the API-29 framework-res.apk into $GEN_DIR/resources.ap_ (what Robolectric
# loads, assets included) and writes R.java for the app (final ids) and for every
# library package (its own symbols with the merged ids).
set -euo pipefail

: "${AAPT2:=aapt2}"
: "${JAR:=jar}"
: "${FRAMEWORK_RES:=/usr/share/android-framework-res/framework-res.apk}"
: "${MANIFEST:?}" "${APP_RES:?}" "${APP_ASSETS:?}" "${AAR_DIR:?}" "${AAR_ORDER:?}" "${GEN_DIR:?}" "${R_JAVA_DIR:?}"
: "${CLASSES_DIR:=}"

command -v "$AAPT2" >/dev/null 2>&1 || { echo "android-resources: '$AAPT2' not found (apt-get install aapt)" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "android-resources: $FRAMEWORK_RES missing (apt-get install android-framework-res)" >&2; exit 1; }

APK="$GEN_DIR/resources.ap_"
mkdir -p "$GEN_DIR/compiled" "$AAR_DIR"

if [ -f "$APK" ] && [ -d "$R_JAVA_DIR" ] && cmp -s "$AAR_ORDER" "$GEN_DIR/aars.order.done" \
   && [ -z "$(find "$MANIFEST" "$APP_RES" "$APP_ASSETS" "$0" -newer "$APK" -print -quit)" ]; then
  echo "android-resources: up to date"
  exit 0
fi
if [ -f "$GEN_DIR/aars.order.done" ] && ! cmp -s "$AAR_ORDER" "$GEN_DIR/aars.order.done" \
   && [ -n "$CLASSES_DIR" ]; then
  rm -rf "$CLASSES_DIR"   # the AAR set changed: drop the old versions' classes
fi
rm -f "$GEN_DIR/aars.order.done"

pkg_of() { awk 'match($0, /package="[^"]*"/) { print substr($0, RSTART + 9, RLENGTH - 10); exit }' "$1"; }

# ---- 1. unpack, in reverse Maven order (nearer dependencies win) ----
aars=()
if [ -s "$AAR_ORDER" ]; then
  IFS=':' read -r -a aars < "$AAR_ORDER" || true
fi
overlays=() assets=() compile_jobs=() lib_rtxt=()
for (( i=${#aars[@]}-1; i>=0; i-- )); do
  aar=${aars[i]}
  [ -n "$aar" ] || continue
  name=$(basename "$aar" .aar)
  dir="$AAR_DIR/$name"
  if [ ! -f "$dir/.unpacked" ] || [ "$aar" -nt "$dir/.unpacked" ]; then
    rm -rf "$dir" && mkdir -p "$dir"
    (cd "$dir" && "$JAR" xf "$aar")
    echo "$aar" > "$dir/.unpacked"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    flata="$GEN_DIR/compiled/$name.flata"
    if [ ! -f "$flata" ] || [ "$dir/.unpacked" -nt "$flata" ]; then
      compile_jobs+=("$dir/res" "$flata")
    fi
    overlays+=(-R "$flata")
  fi
  [ -d "$dir/assets" ] && assets+=(-A "$dir/assets")
  if [ -s "$dir/R.txt" ] && [ -f "$dir/AndroidManifest.xml" ]; then
    pkg=$(pkg_of "$dir/AndroidManifest.xml")
    if [ -n "$pkg" ]; then lib_rtxt+=("$pkg" "$dir/R.txt"); fi
  fi
done
for d in "$AAR_DIR"/*/; do
  [ -f "$d/.unpacked" ] || continue
  grep -qxF "$(head -n1 "$d/.unpacked")" <(printf '%s\n' "${aars[@]}") || rm -rf "$d"
done

# ---- 2. compile ----
if [ ${#compile_jobs[@]} -gt 0 ]; then
  printf '%s\0' "${compile_jobs[@]}" \
    | xargs -0 -n 2 -P "$(nproc 2>/dev/null || echo 2)" sh -c 'exec "$0" compile --dir "$1" -o "$2"' "$AAPT2"
fi
"$AAPT2" compile --dir "$APP_RES" -o "$GEN_DIR/compiled/app.flata"
overlays+=(-R "$GEN_DIR/compiled/app.flata")   # app last: it overrides libraries

# ---- 3. link ----
rm -rf "$R_JAVA_DIR"
mkdir -p "$R_JAVA_DIR"
"$AAPT2" link -o "$APK" -I "$FRAMEWORK_RES" --manifest "$MANIFEST" --java "$R_JAVA_DIR" \
  --auto-add-overlay --no-compress --output-text-symbols "$GEN_DIR/R.txt" \
  -A "$APP_ASSETS" "${assets[@]}" "${overlays[@]}"

# ---- 4. library R classes: each library's R.txt symbols with the merged values ----
app_pkg=$(pkg_of "$MANIFEST")
lib_pkgs=$(for (( j=0; j<${#lib_rtxt[@]}; j+=2 )); do echo "${lib_rtxt[j]}"; done | grep -vxF "$app_pkg" | sort -u || true)
for pkg in $lib_pkgs; do
  files=()
  for (( j=0; j<${#lib_rtxt[@]}; j+=2 )); do
    [ "${lib_rtxt[j]}" = "$pkg" ] && files+=("${lib_rtxt[j+1]}")
  done
  out="$R_JAVA_DIR/${pkg//.//}/R.java"
  mkdir -p "$(dirname "$out")"
  awk -v pkg="$pkg" '
    FNR == NR {
      v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v)
      val[$2 " " $3] = v; kind[$2 " " $3] = $1
      next
    }
    {
      k = $2 " " $3
      if (!(k in val) || (k in done)) next
      done[k] = 1
      if (!($2 in body)) order[++n] = $2
      body[$2] = body[$2] sprintf("    public static final %s %s = %s;\n", kind[k], $3, val[k])
    }
    END {
      printf "package %s;\n\npublic final class R {\n", pkg
      for (i = 1; i <= n; i++) printf "  public static final class %s {\n%s  }\n", order[i], body[order[i]]
      printf "}\n"
    }' "$GEN_DIR/R.txt" "${files[@]}" > "$out"
done

cp "$AAR_ORDER" "$GEN_DIR/aars.order.done"
echo "android-resources: linked $((${#overlays[@]} / 2)) res sets"
