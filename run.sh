#!/bin/sh
# Starts the Eclipse 4.26 IDE workbench with the OS 2200 and COBOL plug-ins (builds them first if needed).
#   ./run.sh [workspace [configuration]]   default: run/workspace and run/configuration
#   ./run.sh test                          test mode (mvn verify): fresh target/run-test, runs the workbench tests,
#                                          exits 0 when all passed; starts its own Xvfb when there is no DISPLAY
# stubs/bin (the stand-ins for the OS 2200 host's Windows commands) comes first on PATH.
cd "$(dirname "$0")"
ROOT=$PWD
export PATH="$ROOT/stubs/bin:$PATH"
export GDK_BACKEND=x11
if [ "$1" = test ]; then
  RUN=$ROOT/target/run-test
  rm -rf "$RUN" && mkdir -p "$RUN"
  WORKSPACE=$RUN/workspace CONFIGURATION=$RUN/configuration
  export OS2200_STANDIN_HOME=$RUN/standin  # the host stand-ins of this run register and link shares here
  EXTRA="$ROOT/target/testlib/*.jar $ROOT/target/testplugins/*"
else
  [ -d target/plugins ] && [ -d target/lib ] || mvn -B -q -DskipTests package || exit 1
  WORKSPACE=$(realpath -m "${1:-run/workspace}") CONFIGURATION=$(realpath -m "${2:-run/configuration}")
  EXTRA=
fi

# osgi.bundles: every platform jar but the framework and its launcher, then the project's plug-ins (jars and folders).
# Felix SCR (Declarative Services) starts early; the test bundle starts at once to run the tests.
BUNDLES=
for j in "$ROOT"/target/lib/*.jar "$ROOT"/target/plugins/* $EXTRA; do
  case "${j##*/}" in
    org.eclipse.osgi-[0-9]*|org.eclipse.equinox.launcher-*) continue ;;
    org.apache.felix.scr-*) s='@2:start' ;;
    com.fenrenix.tests*) s='@start' ;;
    *) s= ;;
  esac
  BUNDLES="$BUNDLES${BUNDLES:+,}reference:file:$j$s"
done

if [ "$1" = test ] && [ -z "$DISPLAY" ]; then  # own Xvfb on a free display, ended on exit
  Xvfb -displayfd 3 -screen 0 1600x1000x24 -nolisten tcp 3>"$RUN/xvfb.display" 2>"$RUN/xvfb.log" &
  XVFB=$!
  trap 'kill $XVFB' EXIT; trap 'exit 130' INT TERM
  while [ ! -s "$RUN/xvfb.display" ] && kill -0 $XVFB 2>/dev/null; do sleep 0.1; done
  export DISPLAY=:$(cat "$RUN/xvfb.display")
fi

# test mode: a hung workbench ends after TEST_TIMEOUT seconds (exit 124)
[ "$1" = test ] && TIMEOUT="timeout --foreground ${TEST_TIMEOUT:-1800}" || TIMEOUT=
$TIMEOUT java -Dosgi.bundles="$BUNDLES" -Dosgi.checkConfiguration=true \
  -Dosgi.framework="file:$ROOT/target/lib/org.eclipse.osgi-3.18.200.jar" -jar "$ROOT"/target/lib/org.eclipse.equinox.launcher-*.jar \
  -application org.eclipse.ui.ide.workbench \
  -data "$WORKSPACE" -configuration "$CONFIGURATION" \
  -pluginCustomization "$ROOT/platform/plugin_customization.ini" -consoleLog
