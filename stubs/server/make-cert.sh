#!/usr/bin/env bash
# Back-end stand-in: makes a throwaway CA and a server certificate for every name in the hosts file.
# usage: make-cert.sh HOSTS_FILE OUT_DIR   -> OUT_DIR/server.p12 (server key), OUT_DIR/trust.p12 (the CA)
set -euo pipefail
hosts=$1; out=$2
mkdir -p "$out"
[ "$out/server.p12" -nt "$hosts" ] && [ -f "$out/trust.p12" ] && exit 0
cd "$out"
san=$(awk '!/^#/ && NF>1 {for (i=2;i<=NF;i++) printf "DNS:%s,", $i}' "$hosts" | sed 's/,$//')
openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj "/CN=stub-ca" -keyout ca.key -out ca.crt 2>/dev/null
openssl req -newkey rsa:2048 -nodes -subj "/CN=stub-server" -keyout server.key -out server.csr 2>/dev/null
printf 'subjectAltName=%s\nbasicConstraints=CA:FALSE\n' "$san" > ext.cnf
openssl x509 -req -in server.csr -CA ca.crt -CAkey ca.key -CAcreateserial -days 3650 -extfile ext.cnf -out server.crt 2>/dev/null
openssl pkcs12 -export -inkey server.key -in server.crt -certfile ca.crt -passout pass:changeit -out server.p12
rm -f trust.p12
keytool -importcert -noprompt -alias stub-ca -file ca.crt -keystore trust.p12 -storetype PKCS12 -storepass changeit >/dev/null
