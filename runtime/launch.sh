#!/usr/bin/env bash
# Starts the bundles of target/runtime (and any further bundles given) in Equinox through its
# launcher: launch.sh WORK_DIR APPLICATION_ID [BUNDLE ...]. Runs under Xvfb when there is no display.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
work=$1 app=$2
shift 2
mkdir -p "$work/configuration"
bundles=
for bundle in "$here"/target/runtime/*.jar "$@"; do
  case $(basename "$bundle") in
    org.eclipse.osgi-*|org.eclipse.equinox.launcher-*) ;;
    org.apache.felix.scr-*|org.eclipse.core.runtime-*) bundles+="reference:file:$bundle@start," ;;
    *) bundles+="reference:file:$bundle," ;;
  esac
done
printf 'osgi.bundles=%s\nosgi.bundles.defaultStartLevel=4\n' "${bundles%,}" > "$work/configuration/config.ini"
# Gadget specs and messages are read straight from their servers, not through the proxy cache of
# the Internet gadget host.
command=(java -Dcom.ibm.toolbox.google.provider.GoogleProxyCache.disable=true -Dosgi.framework=file:"$(ls "$here"/target/runtime/org.eclipse.osgi-*.jar)"
  -jar "$(ls "$here"/target/runtime/org.eclipse.equinox.launcher-*.jar)"
  -install "$work" -configuration "$work/configuration" -data "$work/workspace" -clean -consoleLog
  -product com.ibm.rcp.toolbox.product -application "$app")
if [ -z "${DISPLAY:-}" ]; then
  exec xvfb-run -a -s "-screen 0 1280x1024x24" "${command[@]}"
fi
exec "${command[@]}"
