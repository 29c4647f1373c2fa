#!/usr/bin/env python3
# Stand-in for the DVR (a device): python3 stubs/dvr.py PORT USERNAME PASSWORD CHANNEL0.h264 [...]
import socket, struct, sys, threading, time

port, login, channels = int(sys.argv[1]), sys.argv[2:4], sys.argv[4:]

def utf(f):  # DataOutputStream.writeUTF
  return f.read(struct.unpack(">H", f.read(2))[0]).decode()

def units(path):  # access units: each ends with a slice
  out = [b""]
  for nal in open(path, "rb").read().split(b"\0\0\1")[1:]:
    out[-1] += b"\0\0\1" + nal
    if nal[0] & 31 in (1, 5):
      out.append(b"")
  return out[:-1]

def serve(conn):
  f, pos = conn.makefile("rb"), [0]
  fields = utf(f).split("\n")
  try:
    live, rate = fields[2] == "1", int(fields[4])
    frames = units(channels[int(fields[3])] if live else fields[6])
    ok = fields[:2] == login and frames != []
  except Exception:
    ok = False
  print(("serving " if ok else "refused ") + " ".join(fields[2:]), flush=True)
  conn.sendall(struct.pack(">?", ok))

  def commands():
    try:
      while True:
        line = utf(f)
        print(line, flush=True)
        if line.startswith("seek "):
          pos[0] = int(line.split()[-1]) * rate
    except Exception:
      pass
  if ok:
    threading.Thread(target=commands, daemon=True).start()
  while ok and (live or pos[0] < len(frames)):
    i = pos[0] % len(frames)
    pos[0] = i + 1
    conn.sendall(struct.pack(">ii", len(frames[i]) + 4, i // rate) + frames[i])
    time.sleep(1 / rate)
  conn.shutdown(socket.SHUT_RDWR)

server = socket.create_server(("localhost", port))
print("listening", flush=True)
while True:
  threading.Thread(target=serve, args=(server.accept()[0],), daemon=True).start()
