#!/usr/bin/env bash
# Build step called by pom.xml: unpacks the AARs that Maven copied (their classes into one folder,
# their res/ for aapt), then runs Debian's aapt for R.java of the app and of every library whose
# resources are merged in, and for the resource APK that Robolectric reads.
set -euo pipefail
base=$1 target=$2 framework=$3
unpacked=$target/aar-unpacked classes=$target/aar-classes gen=$target/generated-sources/r
rm -rf "$unpacked" "$classes" "$gen"
mkdir -p "$unpacked" "$classes" "$gen"
res_args=() packages=()
for aar in "$target"/aars/*.aar; do
  dir=$unpacked/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes"
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
# Android 10's aapt reads neither <id name=".."/>, nor an attribute named twice in one styleable,
# nor a format given to a framework attribute.
python3 - "$unpacked" <<'PY'
import glob, re, sys
for path in glob.glob(sys.argv[1] + '/*/res/values*/*.xml'):
    text = open(path, encoding='utf-8').read()
    fixed = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    def dedupe(m):
        seen = set()
        def keep(a):
            if a.group(1) in seen:
                return ''
            seen.add(a.group(1))
            return a.group(0)
        return re.sub(r'<attr name="([^"]+)"\s*/>', keep, m.group(0))
    fixed = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', fixed)
    fixed = re.sub(r'<declare-styleable.*?</declare-styleable>', dedupe, fixed, flags=re.S)
    if fixed != text:
        open(path, 'w', encoding='utf-8').write(fixed)
PY
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
  -I "$framework" -J "$gen" -F "$target/resources.ap_" --extra-packages "$extra"
