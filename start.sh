#!/usr/bin/env bash
# Builds the program and starts the stand-in toolbox host with the gadget provider plug-in. The
# workbench, the palette and the download cache are kept in $TOOLBOX_WORK (default ~/.toolbox).
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -ntp -DskipTests package
exec runtime/launch.sh "${TOOLBOX_WORK:-$HOME/.toolbox}" com.ibm.rcp.toolbox.application
