#!/usr/bin/env bash
# Makes the stand-in servers' key store and the trust store that tests and runs use, with keytool.
set -euo pipefail
dir=$1/tls
# The host names that the code names all point at this machine (-Djdk.net.hosts.file).
printf '127.0.0.1 localhost webapi.voip-provider.example download.example api.server.example sip.server.example\n' > "$1/hosts"
[ -f "$dir/truststore.jks" ] && exit 0
mkdir -p "$dir"
keytool -genkeypair -keystore "$dir/keystore.jks" -storetype JKS -storepass changeit -keypass changeit \
    -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=webapi.voip-provider.example" \
    -ext "SAN=dns:webapi.voip-provider.example,dns:download.example,dns:api.server.example,dns:sip.server.example,dns:localhost,ip:127.0.0.1"
keytool -exportcert -keystore "$dir/keystore.jks" -storepass changeit -alias server -file "$dir/server.cer"
keytool -importcert -noprompt -keystore "$dir/truststore.jks" -storetype JKS -storepass changeit \
    -alias server -file "$dir/server.cer"
