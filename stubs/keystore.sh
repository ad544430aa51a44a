#!/bin/bash
# Makes the self-signed certificate of the stand-in for the maker's servers (stubserver.StubServer)
# at build time: target/stub.jks (password "stubpass") holds its key, and the JVM running the tests
# and the start trusts it (-Djavax.net.ssl.trustStore). Its names are those of stubs/hosts.
set -e
[ -f target/stub.jks ] && exit 0
mkdir -p target
san=$(awk '!/^#/ && NF >= 2 {print "dns:" $2}' stubs/hosts | paste -sd, -)
keytool -genkeypair -keystore target/stub.jks -storetype JKS -storepass stubpass -keypass stubpass \
  -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=stub server" \
  -ext "SAN=$san,ip:127.0.0.1" -noprompt
