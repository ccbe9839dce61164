#!/bin/sh
# Stand-in for the tracker robot's controller, which can't be had here:
# a pseudo-terminal at /dev/ttyACM0 joined to this shell. What the program
# sends shows on stdout; each line typed goes to the program ending in CRLF.
exec socat -d pty,raw,echo=0,crlf,link=/dev/ttyACM0 stdio
