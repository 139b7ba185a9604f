#!/usr/bin/env bash
# Stand-in back-end (see StandInServer.java): makes what lets the app reach it, in TARGET/server.
# Usage: prepare.sh BASEDIR TARGET [IP]. It writes
# a hosts file mapping every host name the app calls to the loopback address IP (for -Djdk.net.hosts.file),
# the server's self-signed certificate with every such name as a SAN (server.p12), and a trust
# store holding that certificate (trust.p12, for -Djavax.net.ssl.trustStore). Password: standin.
set -euo pipefail
base=$1 out=$2/server ip=${3:-127.0.0.1}
mkdir -p "$out"
[ -f "$out/trust.p12" ] && grep -q "^$ip " "$out/hosts" && [ "$out/trust.p12" -nt "$base/stubs/server/prepare.sh" ] && exit 0
hosts=$(grep -rhoE 'https?://[a-zA-Z0-9.-]+' "$base/src/main/java" | sed -E 's#https?://##' | grep '\.' | sort -u)
for h in $hosts; do echo "$ip $h"; done > "$out/hosts"
san=$(for h in $hosts; do printf 'dns:%s,' "$h"; done)
rm -f "$out/server.p12" "$out/trust.p12" "$out/server.cer"
keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stand-in \
  -ext "SAN=${san%,}" -keystore "$out/server.p12" -storetype PKCS12 -storepass standin -keypass standin >/dev/null 2>&1
keytool -exportcert -alias server -keystore "$out/server.p12" -storepass standin -file "$out/server.cer" >/dev/null 2>&1
keytool -importcert -noprompt -alias server -file "$out/server.cer" -keystore "$out/trust.p12" \
  -storetype PKCS12 -storepass standin >/dev/null 2>&1
