#!/bin/bash
# The launcher's jobs as a user runs them from bin/lh, on the layout it makes (target/lh) and a
# fresh home: the object DTD, msgtool's jar, the editor's start (under a display), the
# exporter folder, and the web application on such a home with the applet archive. Prints "N passed, N failed"; exits 1 on a failure.
cd "$(dirname "$0")/../../.."
root=$(cd .. && pwd)
lh="$root/bin/lh"
tmp=$(mktemp -d)
trap 'rm -rf "$tmp" "$root/target/lh/custom"' EXIT
passed=0
failed=0
check() {
    if [ "$2" = 0 ]; then
        passed=$((passed + 1))
    else
        failed=$((failed + 1))
        echo "launcher check failed: $1" >&2
    fi
}

"$lh" >/dev/null 2>&1
out=$(GARREFEN_HOME="$tmp/home" "$lh" xmlparse src/main/resources/sample/init.xml 2>&1)
[ -z "$out" ]; check "xmlparse in a fresh home: $out" $?
[ -d "$tmp/home/exporter" ]; check "the home's exporter folder" $?
"$lh" msgtool extract UI_LOGIN 2>&1 | grep -q "keys extracted"; check "msgtool extract" $?
out=$(cd "$tmp" && TMPDIR="$tmp" timeout 180 "$lh" -Djava.io.tmpdir="$tmp" bsh.Interpreter \
      "$root/002_com/src/test/lh/config.bsh" 2>&1)
echo "$out" | grep -q "editor frame open"; check "lh config opens the editor: $out" $?

# the web application on the lh home, as the README starts it (modules installed first)
web="$tmp/web"
GARREFEN_HOME="$web" "$lh" setRepo -tlocalfiles -f"$tmp/repo" >/dev/null 2>&1
GARREFEN_HOME="$web" "$lh" import sample/init.xml >/dev/null 2>&1
mvn -B -q jetty:run -Djetty.port=8099 -Dgarrefen.home="$web" >"$tmp/jetty.log" 2>&1 &
jetty=$!
for i in $(seq 1 90); do
    curl -s -o /dev/null "http://localhost:8099/idm/login.jsp" && break
    sleep 2
done
code=$(curl -s -o /dev/null -w '%{http_code}' "http://localhost:8099/idm/login.jsp")
[ "$code" = 200 ]; check "the web application's login page: $code" $?
curl -s -o "$tmp/tt24.jar" "http://localhost:8099/idm/applet/tt24.jar" &&
    jar tf "$tmp/tt24.jar" | grep -q JTreeGridApplet.class; check "the applet archive applet/tt24.jar" $?
# the repository console servlet, as the administrator logged in to the web application
curl -s -c "$tmp/cookies" -o /dev/null -d "command=login&accountId=Configurator&password=configurator" \
     "http://localhost:8099/idm/login.jsp"
gui="http://localhost:8099/idm/servlet/GarrefenGUI?command"
curl -s -b "$tmp/cookies" "$gui=listObjects&args=AdminGroup" | grep -q "Configurator" &&
    curl -s -b "$tmp/cookies" "$gui=getObject&args=Nothing+x" | grep -q "Could not find type"
check "servlet/GarrefenGUI lists objects and reports a bad type" $?
curl -s -b "$tmp/cookies" -o /dev/null "$gui=lock&args=AdminGroup+Configurator"
curl -s -b "$tmp/cookies" "$gui=getLock&args=AdminGroup+Configurator" | grep -q "Object is locked by 'Configurator'"
check "servlet/GarrefenGUI getLock shows the lock" $?
kill "$jetty"
wait "$jetty" 2>/dev/null

echo "launcher checks: $passed passed, $failed failed"
[ "$failed" = 0 ]
