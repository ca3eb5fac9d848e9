#!/bin/sh
# Stand-in for Windows running C:\getMAC.bat (ipconfig /all >c:\ipCfg.txt), for the machines
# without Windows: it writes into c:\ipCfg.txt, in the working directory, a "Physical Address"
# line in ipconfig /all's form for each network adapter of this machine that has a hardware
# address (read from /sys/class/net), loopback left out.
for dev in /sys/class/net/*; do
  [ "${dev##*/}" = lo ] && continue
  mac=$(cat "$dev/address" 2>/dev/null)
  case "$mac" in ??:??:??:??:??:??) ;; *) continue ;; esac
  echo "   Physical Address. . . . . . . . . : $(echo "$mac" | tr 'a-f:' 'A-F-')"
done > 'c:\ipCfg.txt'
