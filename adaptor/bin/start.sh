#!/bin/sh
# Starts the adaptor adaptor/conf/NAME in the foreground: start.sh NAME
# The working directory is adaptor/bin, so ../../ is the install home (im/, BANNER_AD.txt).
if [ -z "$1" ]; then
	echo "usage: $0 NAME" >&2
	exit 1
fi
cd "$(dirname "$0")" || exit 1
mkdir -p ../../im/pid
exec java -cp "../../target/classes:../../target/lib/*:../conf/$1" com.mb.indigo2.server.core.Main "../conf/$1"
