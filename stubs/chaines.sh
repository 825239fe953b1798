#!/usr/bin/env bash
# Construit dans DIR les six jars des chaines, doublures faites de stubs/Chaine.java
set -euo pipefail
dir=$1
classes=$(mktemp -d)
javac -d "$classes" "$(dirname "$0")/Chaine.java"
for nom in collecteur telecollecteur planificateur roomservice comengine sipservice; do
	jar --create --file "$dir/$nom.jar" --main-class Chaine -C "$classes" .
done
rm -rf "$classes"
