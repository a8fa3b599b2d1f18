#!/usr/bin/env bash
# Stand-in for the user's ICP-Brasil token (a device): a SoftHSM2 token, PIN 1234, files under target/token,
# holding "teste", a self-signed RSA 2048 certificate whose otherName 2.16.76.1.3.1 holds a birth date,
# CPF 12345678909 and zeros, and "vencido", an expired one. Use it with SOFTHSM2_CONF=target/token/softhsm2.conf.
set -euo pipefail
dir=$(cd "$(dirname "$0")/.." && pwd)/target/token
rm -rf "$dir" && mkdir -p "$dir/tokens" && cd "$dir"
printf 'directories.tokendir = %s/tokens\nobjectstore.backend = file\n' "$dir" > softhsm2.conf
printf 'name = SoftHSM\nlibrary = /usr/lib/softhsm/libsofthsm2.so\n' > pkcs11.cfg
export SOFTHSM2_CONF=$dir/softhsm2.conf
softhsm2-util --init-token --free --label teste --pin 1234 --so-pin 1234 > /dev/null
openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj /CN=TESTE -keyout chave.pem -out cert.pem 2> /dev/null \
  -addext "subjectAltName=otherName:2.16.76.1.3.1;PRINTABLESTRING:0101198012345678909"$(printf '%032d' 0)
openssl pkcs12 -export -name teste -inkey chave.pem -in cert.pem -passout pass:1234 -out teste.p12
token="-storepass 1234 -addprovider SunPKCS11 -providerArg pkcs11.cfg"
keytool -importkeystore -srckeystore teste.p12 -srcstorepass 1234 -deststoretype PKCS11 -destkeystore NONE $token
keytool -genkeypair -alias vencido -keyalg RSA -dname CN=VENCIDO -startdate -2y -validity 1 -storetype PKCS11 -keystore NONE $token
