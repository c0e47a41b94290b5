#!/usr/bin/env bash
# Stand-in for a server on the network: another program, which this project does not hold.
# It announces itself to the detector on 127.0.0.1 once a second, COUNT times, then falls silent.
# Each announcement is one datagram: TaskID, TaskName, ComputerName, Port, ProjectName, Addition
# separated by tabs.
# Usage: stubs/announce-server.sh DETECTORPORT TASKID TASKNAME COMPUTERNAME PORT PROJECTNAME ADDITION COUNT
if [ $# -ne 8 ]
then
	echo "usage: $0 DETECTORPORT TASKID TASKNAME COMPUTERNAME PORT PROJECTNAME ADDITION COUNT" >&2
	exit 2
fi
for ((intCount = 0; intCount < $8; intCount++))
do
	printf '%s\t%s\t%s\t%s\t%s\t%s\n' "$2" "$3" "$4" "$5" "$6" "$7" > "/dev/udp/127.0.0.1/$1"
	sleep 1
done
