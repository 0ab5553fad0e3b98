#!/usr/bin/env bash
# Starts the stand-in AWD host (stubs/awdhost, 127.0.0.1:21067, data folder ./data), the stand-in
# AFT server (stubs/aftserver, 127.0.0.1:22000, files under ./aftfiles), the stand-in XML endpoint
# (stubs/web, 127.0.0.1:22980, for the JCA adapter's Servlet factory) and the NetServer through
# nsLoader (ns.xml: JobServerIP on 127.0.0.1:22944, control port 26420).
# Build first: mvn -B -q install -DskipTests
set -e
cd "$(dirname "$0")"
mvn -B -q -pl 002_com dependency:build-classpath -Dmdep.outputFile=target-classpath.txt >/dev/null
CP="002_com/target/classes:003_awd/target/classes:008_tasks/target/classes:$(cat 002_com/target-classpath.txt)"
mkdir -p data
java -cp stubs/awdhost/target/classes stubs.awdhost.AwdHostStandIn 21067 data &
HOST_PID=$!
java -cp stubs/aftserver/target/classes stubs.aftserver.AftServerStandIn 22000 aftfiles &
AFT_PID=$!
java -cp stubs/web/target/classes:002_com/target/classes stubs.web.XmlEndpointStandIn 22980 127.0.0.1 22944 &
XML_PID=$!
trap 'kill $HOST_PID $AFT_PID $XML_PID 2>/dev/null' EXIT
sleep 1
java -cp "$CP" com.milavik.awd.ns2.nsLoader CONFIG=ns.xml "$@"
