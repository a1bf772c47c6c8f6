#!/bin/bash
set -e
npm ci
C=~/.m2/repository/io/get-coursier/coursier-cli_2.13/2.1.24/coursier-cli_2.13-2.1.24
mvn -q dependency:get -Dartifact=io.get-coursier:coursier-cli_2.13:2.1.24
rm -rf target; mkdir -p target/r target/aar target/cls/com/android/tools
mvn -q dependency:build-classpath -f $C.pom -Dmdep.outputFile=$PWD/target/cs
F=$(java -cp $(cat target/cs):$C.jar coursier.cli.Coursier fetch -A aar,jar,bundle --reconciliation 'androidx.*:*:relaxed' \
  androidx.appcompat:appcompat:1.8.0 androidx.coordinatorlayout:coordinatorlayout:1.3.0 androidx.webkit:webkit:1.17.1 \
  org.robolectric:robolectric:4.18.1 junit:junit:4.13.2 org.robolectric:android-all:14-robolectric-10818077)
CAP=node_modules/@capacitor/android/capacitor/src/main
CP= P=
for f in $F; do
  [[ $f = *.aar ]] || { CP=$CP:$f; continue; }
  d=target/aar/$(basename $f .aar); unzip -q $f -d $d; mkdir -p $d/res; CP=$CP:$d/classes.jar
  aapt2 compile --dir $d/res -o target/r/${d##*/}.zip
  P=$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)
done
aapt2 compile --dir $CAP/res -o target/r/capacitor.zip
aapt2 link -o target/app.apk -I $(echo "$F" | grep android-all) --manifest src/main/AndroidManifest.xml \
  -A src/main/assets -A $CAP/assets --java target/gen --custom-package com.getcapacitor.android --extra-packages ${P#:} target/r/*.zip
javac -d target/cls -cp "$CP" $(find src $CAP/java target/gen -name '*.java')
echo android_resource_apk=$PWD/target/app.apk > target/cls/com/android/tools/test_config.properties
java -cp "target/cls$CP" org.junit.runner.JUnitCore com.obsavan.app.MainActivityTest
