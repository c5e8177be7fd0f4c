#!/usr/bin/env bash
# Starts a real standalone HBase 2.6.4 server (org.apache.hbase:hbase-server from Maven Central) in the
# background on loopback and waits until it answers ("start"), or stops it by its pid ("stop").
# Its data, configuration, log and pid live under .hbase/ in the project.
set -e
cd "$(dirname "$0")/.."
dir=$PWD/.hbase
pid=$dir/hbase.pid
running() { [ -f "$pid" ] && kill -0 "$(cat "$pid")" 2>/dev/null; }

if [ "$1" = stop ]; then
	if running; then kill "$(cat "$pid")"; while running; do sleep 1; done; fi
	rm -f "$pid"
	exit 0
fi

if ! running; then
	rm -rf "$dir" && mkdir -p "$dir/conf"
	mvn -q -P hbase-server dependency:build-classpath -Dmdep.includeScope=runtime -Dmdep.outputFile="$dir/classpath"
	cat > "$dir/conf/hbase-site.xml" <<XML
<configuration>
	<property><name>hbase.rootdir</name><value>file://$dir/data</value></property>
	<property><name>hbase.zookeeper.property.dataDir</name><value>$dir/zookeeper</value></property>
	<property><name>hbase.master.info.port</name><value>-1</value></property>
	<property><name>hbase.regionserver.info.port</name><value>-1</value></property>
	<property><name>hbase.unsafe.stream.capability.enforce</name><value>false</value></property>
</configuration>
XML
	cat > "$dir/conf/log4j.properties" <<LOG
log4j.rootLogger=INFO,console
log4j.appender.console=org.apache.log4j.ConsoleAppender
log4j.appender.console.layout=org.apache.log4j.PatternLayout
log4j.appender.console.layout.ConversionPattern=%d %-5p [%t] %c{2}: %m%n
LOG
	nohup java -cp "$dir/conf:$(cat "$dir/classpath")" org.apache.hadoop.hbase.master.HMaster start > "$dir/hbase.log" 2>&1 &
	echo $! > "$pid"
fi

for i in $(seq 1 120); do
	if grep -q "Master has completed initialization" "$dir/hbase.log"; then echo "HBase is up (pid $(cat "$pid"))."; exit 0; fi
	running || break
	sleep 1
done
echo "HBase did not start; see $dir/hbase.log" >&2
exit 1
