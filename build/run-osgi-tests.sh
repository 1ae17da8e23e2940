#!/bin/bash
# Runs the tests of the bundle com.valtano.transform.tests inside the assembled runtime (application
# com.valtano.transform.tests.runner) on a fresh configuration and workspace; fails when a test fails or
# when the closing line "N passed, N failed" is missing. Runs under xvfb-run when DISPLAY is not set.
set -euo pipefail
HERE=$(cd "$(dirname "$0")" && pwd)
RT=${RT:-$HERE/runtime/target/runtime}
WORK=$(mktemp -d)
trap 'rm -rf "$WORK"' EXIT
mkdir -p "$WORK/configuration"
cp "$RT/configuration/config.ini" "$WORK/configuration/"
echo "test master password" > "$WORK/master"  # the secure storage's, so that no prompt opens
LAUNCHER=$(ls "$RT"/plugins/org.eclipse.equinox.launcher-[0-9]*.jar)
OSGI=$(ls "$RT"/plugins/org.eclipse.osgi-[0-9]*.jar)
CMD=(java -jar "$LAUNCHER" -install "$RT" -framework "$(basename "$OSGI")" -configuration "$WORK/configuration"
     -data "$WORK/workspace" -application com.valtano.transform.tests.runner -consoleLog
     -eclipse.keyring "$WORK/secure_storage" -eclipse.password "$WORK/master")
[ -z "${DISPLAY:-}" ] && CMD=(xvfb-run -a -s "-screen 0 1280x800x24" "${CMD[@]}")
set +e
"${CMD[@]}" 2>&1 | tee "$WORK/log"
rc=${PIPESTATUS[0]}
set -e
grep -Eq '^[0-9]+ passed, 0 failed$' "$WORK/log" || { echo "OSGi tests failed (exit $rc)"; exit 1; }
exit "$rc"
