#!/bin/sh
# Installs what tools/android-resources.sh needs from Debian: aapt (Android 10), the
# framework-res.apk that aapt links against, and unzip. Idempotent; needs root to install
# (as on the project's machines and CI).
set -e
missing=
command -v aapt >/dev/null 2>&1 || missing="$missing aapt"
[ -f /usr/share/android-framework-res/framework-res.apk ] || missing="$missing android-framework-res"
command -v unzip >/dev/null 2>&1 || missing="$missing unzip"
[ -z "$missing" ] && exit 0
if [ "$(id -u)" != 0 ]; then
  echo "install-aapt: missing$missing; as root run: apt-get install -y$missing" >&2
  exit 1
fi
export DEBIAN_FRONTEND=noninteractive
apt-get update -qq
apt-get install -y -qq $missing >/dev/null
