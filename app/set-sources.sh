#!/usr/bin/env bash
# Writes the entries of app/sources.txt into app/pom.xml as the Kotlin compile's sourceDirs.
set -euo pipefail
cd "$(dirname "$0")"
python3 - <<'PY'
import re
entries = [l.strip() for l in open("sources.txt") if l.strip() and not l.startswith("#")]
dirs = "".join("                                <sourceDir>${root.dir}/src/main/java/com/vellalor/doctorplus/%s</sourceDir>\n" % e for e in entries)
pom = open("pom.xml").read()
pom = re.sub(r"(<!-- sources:[^\n]*\n).*?(\s*<!-- end of sources -->)", lambda m: m.group(1) + dirs.rstrip("\n") + m.group(2), pom, flags=re.S)
open("pom.xml", "w").write(pom)
PY
