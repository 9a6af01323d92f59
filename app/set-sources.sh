#!/usr/bin/env bash
# Writes the entries of app/sources.txt into app/pom.xml (the property app.sources, the Kotlin
# compile's sourceDirs). With --print [EXTRA_FILE...], prints instead the comma-separated list of
# app/sources.txt and the extra files' entries, for -Dapp.sources="$(app/set-sources.sh --print F)".
set -euo pipefail
cd "$(dirname "$0")"
python3 - "$@" <<'PY'
import re, sys
args = sys.argv[1:]
printing = bool(args) and args[0] == "--print"
files = ["sources.txt"] + (args[1:] if printing else [])
entries = []
for f in files:
    for line in open(f):
        e = line.strip()
        if e and not e.startswith("#") and e not in entries:
            entries.append(e)
if printing:
    print(",".join("/".join([__import__("os").path.abspath(".."), "src/main/java/com/vellalor/doctorplus", e]) for e in entries))
    sys.exit(0)
value = ",".join("${root.dir}/src/main/java/com/vellalor/doctorplus/" + e for e in entries)
pom = open("pom.xml").read()
pom = re.sub(r"<app.sources>.*?</app.sources>", lambda m: "<app.sources>" + value + "</app.sources>", pom, flags=re.S)
open("pom.xml", "w").write(pom)
PY
