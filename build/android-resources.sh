#!/usr/bin/env bash
# Stands in for the Android Gradle plugin's resource steps: puts the AARs' classes on the class
# path, links src/main/res with the AARs' res through Debian's aapt2, writes R for the app and one
# R per library package, and the test_config.properties that Robolectric reads.
set -euo pipefail
T="$PWD/target"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/aapt" "$T/generated-sources/r"

unpack_classes() { # aar dir, destination
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    [ "$1" != "$T/aars/main" ] && [ -e "$T/aars/main/$(basename "$aar")" ] && continue
    local stamp="$T/aapt/$(basename "$aar").unpacked"
    [ -e "$stamp" ] && continue
    local tmp; tmp=$(mktemp -d)
    unzip -q -o "$aar" 'classes.jar' 'libs/*.jar' -d "$tmp" 2>/dev/null || true
    for jar in "$tmp"/classes.jar "$tmp"/libs/*.jar; do
      [ -e "$jar" ] && unzip -q -o "$jar" -x 'META-INF/*' -d "$2"
    done
    rm -rf "$tmp"; touch "$stamp"
  done
}
unpack_classes "$T/aars/main" "$T/classes"
unpack_classes "$T/aars/test" "$T/test-classes"

# Compile each library's res and the app's res.
LINK_ARGS=()
for aar in "$T"/aars/main/*.aar; do
  name=$(basename "$aar" .aar); dir="$T/aapt/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"; unzip -q -o "$aar" 'res/*' 'AndroidManifest.xml' 'R.txt' -d "$dir" 2>/dev/null || true
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      aapt2 compile --dir "$dir/res" -o "$dir/res.zip"
    fi
  fi
  [ -e "$dir/res.zip" ] && LINK_ARGS+=(-R "$dir/res.zip")
done
rm -f "$T/aapt/app.zip"
aapt2 compile --dir src/main/res -o "$T/aapt/app.zip"
aapt2 link -I "$FRAMEWORK" --manifest src/main/AndroidManifest.xml "${LINK_ARGS[@]}" \
  -R "$T/aapt/app.zip" --auto-add-overlay -A src/main/assets \
  --java "$T/generated-sources/r" --output-text-symbols "$T/aapt/R.txt" -o "$T/resources.apk"

# One R class per library package, holding that library's symbols with the app's values.
python3 - "$T" <<'EOF'
import os, re, sys, glob
t = sys.argv[1]
app = {}
for line in open(os.path.join(t, 'aapt', 'R.txt')):
    parts = line.split(' ', 3)
    app[(parts[1], parts[2])] = (parts[0], parts[3].strip())
for d in glob.glob(os.path.join(t, 'aapt', '*', '')):
    man, rtxt = os.path.join(d, 'AndroidManifest.xml'), os.path.join(d, 'R.txt')
    if not (os.path.exists(man) and os.path.exists(rtxt)):
        continue
    pkg = re.search(r'package="([^"]+)"', open(man).read()).group(1)
    if pkg == 'com.meltatec.school':
        continue
    types = {}
    for line in open(rtxt):
        parts = line.split(' ', 3)
        if len(parts) == 4 and (parts[1], parts[2]) in app:
            types.setdefault(parts[1], set()).add(parts[2])
    out = ['package %s;' % pkg, 'public final class R {']
    for ty, names in sorted(types.items()):
        out.append('  public static final class %s {' % ty)
        for n in sorted(names):
            jt, v = app[(ty, n)]
            out.append('    public static final %s %s = %s;' % (jt, n, v if jt == 'int' else 'new int[]' + v))
        out.append('  }')
    out.append('}')
    path = os.path.join(t, 'generated-sources', 'r', *pkg.split('.'))
    os.makedirs(path, exist_ok=True)
    open(os.path.join(path, 'R.java'), 'w').write('\n'.join(out) + '\n')
EOF

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.apk
android_custom_package=com.meltatec.school
EOF
