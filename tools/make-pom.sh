#!/bin/sh
# Dev-time: regenerates the flat dependency list between the markers in pom.xml from android-deps.txt,
# with ../shared/tools/Closure.java (Gradle-style "highest version wins" closure). Needs the registry.
set -e
cd "$(dirname "$0")/.."
mkdir -p target
java ../shared/tools/Closure.java android-deps.txt > target/closure.xml
awk 'FNR==NR { gen = gen $0 "\n"; next }
     /BEGIN generated/ { printf "%s", gen; skip = 1; next }
     /END generated/ { skip = 0; next }
     !skip' target/closure.xml pom.xml > target/pom.new
mv target/pom.new pom.xml
