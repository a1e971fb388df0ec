#!/usr/bin/env bash
# Starts the app as a phone would: the config server stand-in on this machine, then the phone's
# launcher (stubs/launcher/phone/PhoneLauncher.java), then stops the server by its pid.
# Screens are printed and drawn to target/screens/.
set -u
cd "$(dirname "$0")/.."
mkdir -p target
python3 -m http.server 8642 --bind 127.0.0.1 --directory stubs/server/www > target/server.log 2>&1 &
server=$!
sleep 1
mvn -B test -Dtest=PhoneLauncher -Dsurefire.failIfNoSpecifiedTests=false "$@"
status=$?
kill "$server"
exit $status
