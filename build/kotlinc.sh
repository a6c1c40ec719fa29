#!/bin/bash
# Compiles the Kotlin files given as arguments (the pom lists those in the build) into target/classes, reading
# the Java sources beside them, so that javac then sees the Kotlin classes.
set -e
cd "$(dirname "$0")/.."
[ $# -gt 0 ] || exit 0
T=target
java -cp "$T/kotlinc/*" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler -nowarn -no-stdlib -jvm-target 11 \
  -Xnullability-annotations=@android.annotation:ignore \
  -Xjava-source-roots=src/main/java,stubs/src/main/java,$T/gen-r \
  -cp "$T/classes:$(cat $T/compile.cp)" -d $T/classes "$@"
