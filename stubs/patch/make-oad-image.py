#!/usr/bin/env python3
"""Writes the first-generation patch's OAD firmware image that the app bundles in assets/bins.

The app (CardioguardDeviceUtils.checkDeviceUpgrade, OadForceUpgradeActivity) takes the first file in assets/bins,
reads the version from its name (<name>_<a>.<b>.<c>.<d>.bin) and sends the file over OAD (com.albetra.upgrade):
a 16-byte header, little-endian: crc0, crc1, ver, len (image length in 4-byte words), uid (4), res (4); then the
image in 16-byte blocks. The simulated patch's boot loader (SimulatedPatch) checks crc0, a CRC-16 (poly 0x1021,
initial 0) over the image from byte 4 to its end, and then starts the image, reporting the software revision
that the image carries right behind its header (NUL-terminated).

No real firmware exists for the simulated patch, so the image is a plain 1 KiB block: header, the revision text
(SIM01-<version>), erased flash (0xFF) to the end. crc1 stays erased (0xFFFF). Deterministic.

usage: python3 make-oad-image.py [a.b.c.d] [out-dir]   (default 9.9.9.9, src/main/assets/bins next to stubs/)
"""
import os
import struct
import sys

SIZE = 1024


def crc16(data):
    crc = 0
    for b in data:
        crc ^= b << 8
        for _ in range(8):
            crc = ((crc << 1) ^ 0x1021) if crc & 0x8000 else crc << 1
            crc &= 0xFFFF
    return crc


def main():
    version = sys.argv[1] if len(sys.argv) > 1 else "9.9.9.9"
    here = os.path.dirname(os.path.abspath(__file__))
    out_dir = sys.argv[2] if len(sys.argv) > 2 else os.path.join(here, "..", "..", "src", "main", "assets", "bins")
    image = bytearray(b"\xFF" * SIZE)
    # ver, len, uid, res
    image[4:16] = struct.pack("<HH4s4s", 1, SIZE // 4, b"SIM1", b"\xFF" * 4)
    revision = ("SIM01-" + version).encode("ascii") + b"\x00"
    image[16:16 + len(revision)] = revision
    image[0:4] = struct.pack("<HH", crc16(image[4:]), 0xFFFF)
    os.makedirs(out_dir, exist_ok=True)
    path = os.path.join(out_dir, "SIM01_" + version + ".bin")
    with open(path, "wb") as f:
        f.write(image)
    print(path)


if __name__ == "__main__":
    main()
