#!/usr/bin/env bash
# Makes the certificate of the backend stand-in server (stubs/backend) once per build folder:
# a key pair for the hosts the app calls (target/backend/backend.p12, used by the server to end
# HTTPS tunnels) and a trust store holding only its certificate (target/backend/truststore.p12,
# given to the JVM by javax.net.ssl.trustStore). Run by Maven; by hand: tools/backend-cert.sh target/backend
set -euo pipefail
out="${1:-target/backend}"
keytool="${JAVA_HOME:+$JAVA_HOME/bin/}keytool"
command -v "$keytool" >/dev/null 2>&1 || keytool=keytool
[ -f "$out/backend.p12" ] && [ -f "$out/truststore.p12" ] && exit 0
mkdir -p "$out"
rm -f "$out/backend.p12" "$out/truststore.p12" "$out/backend.crt"
san="dns:*.teenpatti.example,dns:*.cardroom.example,dns:*.xbase.cloud,dns:*.xbase.xyz,dns:*.example,dns:localhost,ip:127.0.0.1"
"$keytool" -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 \
  -dname "CN=backend stand-in" -ext "SAN=$san" \
  -keystore "$out/backend.p12" -storetype PKCS12 -storepass changeit -keypass changeit >/dev/null 2>&1
"$keytool" -exportcert -alias backend -keystore "$out/backend.p12" -storetype PKCS12 \
  -storepass changeit -file "$out/backend.crt" >/dev/null 2>&1
"$keytool" -importcert -noprompt -alias backend -file "$out/backend.crt" \
  -keystore "$out/truststore.p12" -storetype PKCS12 -storepass changeit >/dev/null 2>&1
