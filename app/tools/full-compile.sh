#!/usr/bin/env bash
# full-compile.sh: compiles every first-commit file (not-built.txt ignored, no kapt) and prints the
# compiler errors grouped by file: the list of gaps still open. Run from the repository root.
# Kotlin errors come first; javac only runs (and reports) once kotlinc passes.
set -uo pipefail
log=app/target/full-compile.log
mkdir -p app/target
mvn -B -Pfull process-classes > "$log" 2>&1
status=$?
perl -ne '
  s#\S*/(?:selected-sources|stubs/java)/#src/main/java/#;
  if (/^\[ERROR\] (?:e: )?(?:file:\/\/)?(\S+?\.kt):?\s*\((\d+),\s*(\d+)\)\s*(.*)$/) { push @{$e{$1}}, "  $2:$3 $4" }
  elsif (/^\[ERROR\] (\S+\.java):\[(\d+),(\d+)\] (.*)$/) { push @{$e{$1}}, "  $2:$3 $4" }
  END { my $n = 0; for my $f (sort keys %e) { my @u = do { my %s; grep { !$s{$_}++ } @{$e{$f}} };
        $n += @u; print "$f (", scalar(@u), ")\n", map("$_\n", @u) }
        print scalar(keys %e), " files with errors, $n errors\n" }' "$log"
[ $status -eq 0 ] && echo "full compile: BUILD SUCCESS" || echo "full compile: see $log"
