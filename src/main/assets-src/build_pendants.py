#!/usr/bin/env python3
"""Builds src/main/assets/pendants from pendants.sql, and the plain placeholder PNGs its rows name
(emotion icons and bundled stickers under src/main/assets/snsversion/); then src/main/assets/si,
the search index, from the part of pendants.sql after its "-- si:" line. Run from anywhere."""
import os, sqlite3, struct, zlib

HERE = os.path.dirname(os.path.abspath(__file__))
ASSETS = os.path.join(HERE, "..", "assets")


def png(path, w, h, rgb):
	raw = b"".join(b"\x00" + bytes(rgb) * w for _ in range(h))
	def chunk(t, d):
		return struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d) & 0xffffffff)
	data = b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0)) \
		+ chunk(b"IDAT", zlib.compress(raw, 9)) + chunk(b"IEND", b"")
	os.makedirs(os.path.dirname(path), exist_ok=True)
	with open(path, "wb") as f:
		f.write(data)


db_path = os.path.join(ASSETS, "pendants")
if os.path.exists(db_path):
	os.remove(db_path)
pendants_sql, si_sql = open(os.path.join(HERE, "pendants.sql"), encoding="utf-8").read().split("\n-- si:", 1)
db = sqlite3.connect(db_path)
db.executescript(pendants_sql)
db.commit()
colours = [(247, 201, 72), (228, 87, 46), (79, 134, 198), (51, 51, 51), (255, 111, 145), (120, 200, 120)]
for i, (icon,) in enumerate(db.execute("select iconPath from emotions order by id")):
	png(os.path.join(ASSETS, icon), 64, 64, colours[i % len(colours)])
for i, (big, small, size) in enumerate(db.execute("select bigPath, smallPath, _size from pendant order by id")):
	png(os.path.join(ASSETS, small), 80, 80, colours[i % len(colours)])
	png(os.path.join(ASSETS, big), int(size), int(size), colours[i % len(colours)])
db.close()

si_path = os.path.join(ASSETS, "si")
if os.path.exists(si_path):
	os.remove(si_path)
db = sqlite3.connect(si_path)
db.executescript("--" + si_sql)
db.commit()
db.close()
