#!/bin/bash
# Starts the designer from the assembled runtime (build/runtime/target/runtime, made by "mvn -B verify") on a
# workspace folder: ./run.sh [WORKSPACE] [eclipse args...]  (default workspace: ./workspace).
# Runs under xvfb-run when DISPLAY is not set.
set -euo pipefail
HERE=$(cd "$(dirname "$0")" && pwd)
RT=${RT:-$HERE/build/runtime/target/runtime}
DATA=$(realpath -m "${1:-$HERE/workspace}")
shift || true
LAUNCHER=$(ls "$RT"/plugins/org.eclipse.equinox.launcher-[0-9]*.jar)
OSGI=$(ls "$RT"/plugins/org.eclipse.osgi-[0-9]*.jar)
CMD=(java ${JAVA_OPTS:-} -jar "$LAUNCHER" -install "$RT" -framework "$(basename "$OSGI")"
     -configuration "$RT/configuration" -data "$DATA" -consoleLog "$@")
if [ -z "${DISPLAY:-}" ]; then
  exec xvfb-run -a -s "-screen 0 1280x800x24" "${CMD[@]}"
else
  exec "${CMD[@]}"
fi
