#!/bin/bash
# Starts the content-server stand-in on the sample folder, then runs the app under Robolectric
# from the manifest's launcher activity, printing each screen it reaches (see StartApp).
set -euo pipefail
cd "$(dirname "$0")"
port=${CONTENT_PORT:-8765}
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=test
java -cp target/classes contentserver.ContentServer stubs/contentserver/sample "$port" &
server=$!
trap 'kill $server' EXIT
sleep 1
java -Dcontent.server="http://127.0.0.1:$port/" -Drobolectric.usePreinstrumentedJars=false --add-opens=java.base/java.io=ALL-UNNAMED \
    -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" \
    org.junit.runner.JUnitCore com.galnenia.phonecallerfullscreen.StartApp
