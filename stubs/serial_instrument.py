#!/usr/bin/env python3
"""Stand-in for the laboratory instruments on the serial ports, which this machine lacks.

For each comPort that application.yml configures it opens a pseudo-terminal in raw mode, links its
slave side into /dev under that name (so jSerialComm lists it), and writes back every byte it reads,
one at a time at 9600 baud as a real line delivers them, so a reply may be read in several chunks.
Needs root for /dev. Removes its links when it ends (Ctrl-C or SIGTERM).
Usage: python3 stubs/serial_instrument.py [path/to/application.yml]
"""
import os, pty, re, select, signal, sys, time, tty

config = sys.argv[1] if len(sys.argv) > 1 else "src/main/resources/application.yml"
with open(config, encoding="utf-8") as f:
    names = re.findall(r"^\s*-?\s*comPort:\s*[\"']?([^\s\"'#]+)", f.read(), re.M)

masters, links = {}, []


def stop(*_):
    for link in links:
        if os.path.islink(link):
            os.unlink(link)
    sys.exit(0)


signal.signal(signal.SIGTERM, stop)
signal.signal(signal.SIGINT, stop)
for name in names:
    master, slave = pty.openpty()
    tty.setraw(slave)  # the slave stays open here, so reads on the master never fail while no one is on it
    link = "/dev/" + name
    if os.path.islink(link):
        os.unlink(link)
    os.symlink(os.ttyname(slave), link)
    links.append(link)
    masters[master] = name
    print(f"instrument on {link} -> {os.ttyname(slave)}", flush=True)

while True:
    for master in select.select(list(masters), [], [])[0]:
        data = os.read(master, 4096)
        print(f"{masters[master]}: echo {data.hex().upper()}", flush=True)
        for i in range(len(data)):
            os.write(master, data[i:i + 1])
            time.sleep(10 / 9600)  # start, 8 data and stop bit
