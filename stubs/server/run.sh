#!/bin/bash
# Starts the stand-in CMS/Changyan server in the background (127.0.0.1:443 https, :80 http; needs root
# for those ports, or set STUB_HTTPS_PORT / STUB_HTTP_PORT). Stop it with: kill $(cat target/stub-server/server.pid)
cd "$(dirname "$0")/../.." || exit 1
HTTPS_PORT=${STUB_HTTPS_PORT:-443}
HTTP_PORT=${STUB_HTTP_PORT:-80}
OUT=target/stub-server
LOG=$OUT/server.log
mkdir -p "$OUT/classes"
if (exec 3<>/dev/tcp/127.0.0.1/$HTTPS_PORT) 2>/dev/null; then
  echo "stub server already listening on 127.0.0.1:$HTTPS_PORT (log: $LOG)"
  exit 0
fi
SRC=$(ls stubs/server/src/stubserver/*.java)
if [ ! -f "$OUT/classes/stubserver/StubServer.class" ] || [ -n "$(find stubs/server/src -newer "$OUT/classes/stubserver/StubServer.class" -name '*.java')" ]; then
  javac -encoding UTF-8 -d "$OUT/classes" $SRC || exit 1
fi
nohup java -Dstub.httpsPort=$HTTPS_PORT -Dstub.httpPort=$HTTP_PORT -cp "$OUT/classes" stubserver.StubServer >"$LOG" 2>&1 &
echo $! >"$OUT/server.pid"
for i in 1 2 3 4 5 6 7 8 9 10 11 12 13 14 15 16 17 18 19 20; do
  if (exec 3<>/dev/tcp/127.0.0.1/$HTTPS_PORT) 2>/dev/null; then
    echo "stub server started (pid $(cat "$OUT/server.pid")), log: $LOG"
    exit 0
  fi
  sleep 0.5
done
echo "stub server did not start, see $LOG"
exit 1
