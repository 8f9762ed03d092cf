#!/usr/bin/env bash
# Stand-in for the app's backend: builds and starts the local server (stubs/server) on 127.0.0.1:443 and :80,
# writes target/hosts (every host the app names -> 127.0.0.1), the server's key and target/truststore.p12.
# STANDIN_ADDR=127.0.0.N picks another loopback address (one server for each work tree).
set -e
cd "$(dirname "$0")"
T=target
A=${STANDIN_ADDR:-127.0.0.1}
TLS_HOSTS="api.videoapp.example api.service.example liveapi.example log.videoapp.example share.videoapp.example
 api.weixin.qq.com service.example api.example plaza.cmgame.com"
HOSTS="$TLS_HOSTS cdn.example plaza.portal.example video.cmgame.com
 kf.support.example support.example passport.example wap.portal.example www.bilibili.com"
if [ -f $T/server.pid ]; then kill "$(cat $T/server.pid)" 2>/dev/null || true; rm -f $T/server.pid; sleep 1; fi
mvn -q -o -B compile >/dev/null 2>&1 || mvn -q -B compile
mkdir -p $T
{ echo "127.0.0.1 localhost"; for h in $HOSTS; do echo "$A $h"; done; } > $T/hosts
SANS=$(for h in $TLS_HOSTS; do printf 'dns:%s,' $h; done); SANS=${SANS%,}
if [ "$(cat $T/san 2>/dev/null)" != "$SANS" ] || [ ! -f $T/truststore.p12 ]; then
  rm -f $T/server.p12 $T/truststore.p12 $T/server.crt
  keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=api.videoapp.example" \
    -ext "SAN=$SANS" -storetype PKCS12 -keystore $T/server.p12 -storepass changeit -keypass changeit >/dev/null 2>&1
  keytool -exportcert -rfc -alias server -keystore $T/server.p12 -storepass changeit -file $T/server.crt >/dev/null 2>&1
  keytool -importcert -noprompt -alias server -file $T/server.crt -storetype PKCS12 -keystore $T/truststore.p12 \
    -storepass changeit >/dev/null 2>&1
  echo "$SANS" > $T/san
fi
nohup java -Djava.awt.headless=true -Dstandin.addr=$A -cp "$T/classes:$T/lib/*" standin.Backend data.json $T > $T/server.log 2>&1 &
echo $! > $T/server.pid
for i in $(seq 1 50); do
  if grep -q "listening" $T/server.log 2>/dev/null; then echo "stand-in server up (pid $(cat $T/server.pid))"; exit 0; fi
  if ! kill -0 "$(cat $T/server.pid)" 2>/dev/null; then cat $T/server.log; exit 1; fi
  sleep 0.2
done
echo "stand-in server did not start"; cat $T/server.log; exit 1
