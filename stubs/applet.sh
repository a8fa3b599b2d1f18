#!/usr/bin/env bash
# Starts the applet as the page does: makes the token (token.sh), builds, starts the hash servlet stand-in
# on 127.0.0.1:$PORTA (8089) and opens JPanelAppletAjuizamento in the applet viewer stand-in with the page's
# params; each name=value argument replaces one. Needs a display (or xvfb-run -a).
set -euo pipefail
cd "$(dirname "$0")/.."
bash stubs/token.sh > /dev/null
export SOFTHSM2_CONF=$PWD/target/token/softhsm2.conf
mvn -B -q -DskipTests package dependency:build-classpath -Dmdep.outputFile=target/cp.txt -pl 001_tordetra -am
java="java --limit-modules java.se,jdk.crypto.cryptoki,jdk.httpserver -cp 001_tordetra/target/classes:$(cat 001_tordetra/target/cp.txt)"
PORTA=${PORTA:-8089}
$java stubs.ServletListaHashes "$PORTA" &
trap 'kill $!' EXIT
$java stubs.VisualizadorApplet br.gov.tordetra.applet.JPanelAppletAjuizamento \
  action=br.gov.tordetra.applet.AppletAssinaturaAction urlServletListaHashes=http://127.0.0.1:$PORTA/ \
  numeroProcurador=1234 cpfUsuarioAplicacao=12345678909 qtdMaximaAPAs=2 'idAPAs=[1,2,3]' "$@"
