#!/usr/bin/env bash
# bash run.sh test   builds the app and runs its tests, with the stand-in server up
# bash run.sh start  builds the app, starts the stand-in server, then starts the app inside
#                    Robolectric and prints its screens; user actions come from standard input
set -euo pipefail
cd "$(dirname "$0")"
mkdir -p target
java stubs/server/StandInServer.java --user demo:demo1234 --user tunnel:tunnel1234:forward --user opener:opener1234 --user nodomain:nodomain1234 --domain nodomain:none --user locked:locked1234 --domain locked:locked --user web:web1234 --user policy:policy1234:oldpolicy --user session:session1234:forward --user mapped:mapped1234:forward:mappings=2 --user mapped1:mapped1234:forward:mappings=1 > target/server.log 2>&1 &
server=$!
trap 'kill $server 2>/dev/null || true' EXIT
for _ in $(seq 60); do (echo > /dev/tcp/127.0.0.1/443) 2>/dev/null && break; sleep 0.5; done
jvm="-Drobolectric.logging=$PWD/target/app.log -Drobolectric.usePreinstrumentedJars=false -Djdk.net.hosts.file=stubs/server/hosts -Djavax.net.ssl.trustStore=stubs/server/trust.p12 -Djavax.net.ssl.trustStorePassword=changeit"
case "${1:-}" in
  test) shift; mvn -B test "$@" < /dev/null ;;
  start)
    mvn -q -B -DskipTests test-compile < /dev/null
    # each start command is a new install; the app's data stays in target/start/data while it runs, so
    # that a `launch` after the app has ended its process starts it again on what it stored
    rm -rf target/start && mkdir -p target/start/data
    exec 3<&0
    trap 'kill $server 2>/dev/null || true; kill -- -$app 2>/dev/null || true' EXIT
    line=launch
    while :; do
      case "$line" in
        launch)
          # the app's own child processes (the tunnel daemon) end with it: one process group
          setsid env PATH="$PWD/stubs:$PATH" java $jvm -Dstart.data=target/start/data \
            -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" \
            org.junit.runner.JUnitCore com.brivatia.peanuthull.tunnel.StartApp <&3 &
          app=$!
          wait $app || break
          kill -- -$app 2>/dev/null || true
          [ -e target/start/quit ] && break
          echo "[app ended]" ;;
        quit) break ;;
        ""|"#"*) ;;
        *) echo "[?] the app has ended: launch | quit" ;;
      esac
      read -r line <&3 || break
      [[ "$line" =~ ^(#|$) ]] || echo "> $line"
    done ;;
  *) echo "usage: bash run.sh test|start"; exit 2 ;;
esac
