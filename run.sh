#!/usr/bin/env bash
# Starts the QMS topic application in an Eclipse workbench. Arguments (e.g. -Dkey=value) go to the JVM.
# Needs the build (mvn -B install); builds it without tests when the plug-in jar is missing.
set -eu
top=$(cd "$(dirname "$0")" && pwd)
mod=$top/org.brinorel.qms.topic.ui
jar=$mod/target/org.brinorel.qms.topic.ui-1.0.0-SNAPSHOT.jar
[ -f "$jar" ] && [ -d "$mod/target/product/plugins" ] || (cd "$top" && mvn -B -q install -DskipTests)
product=$mod/target/product
cp "$jar" "$product/plugins/"
cd "$product"
mkdir -p configuration workspace
osgi=$(ls plugins/org.eclipse.osgi-[0-9]*.jar)
launcher=$(ls plugins/org.eclipse.equinox.launcher-*.jar)
bundles=
for f in plugins/*.jar; do
	case "$f" in "$osgi"|"$launcher") continue ;; esac
	b="reference:file:$product/$f"
	case "$f" in
		*/org.apache.felix.scr-*|*/org.eclipse.equinox.common-*|*/org.eclipse.equinox.event-*) b="$b@2:start" ;;
		*/org.eclipse.core.runtime-*) b="$b@start" ;;
	esac
	bundles="${bundles:+$bundles,}$b"
done
cat > configuration/config.ini <<INI
osgi.bundles=$bundles
osgi.bundles.defaultStartLevel=4
osgi.framework=file\:$osgi
osgi.instance.area=$product/workspace
eclipse.application=org.brinorel.qms.topic.ui.application
INI
exec java "$@" -jar "$launcher" -configuration "$product/configuration" -consoleLog -clean -clearPersistedState
