#!/usr/bin/env python3
"""Writes the second-generation patch's firmware package that the app bundles in res/raw.

The app (CardioguardDeviceUtils.checkSecondDeviceUpgrade, RawUtils) picks the first R.raw entry named
cardioguard_firmware_s_<a>_<b>_<c> (m_ for two-lead patches), upgrades a patch whose software revision
ECG-AP-<a>.<b>.<c> is lower, and hands the resource to the Nordic DFU library as a ZIP distribution package:
manifest.json naming an application .bin and its init packet .dat (the nrfutil layout for Secure DFU).

No real firmware exists for the simulated patch, so the image is a plain 256-byte block (erased flash, 0xFF,
with the version text at its start); the .dat is an unsigned Secure DFU init command (protobuf) for that image:
type application, its size and its SHA-256. Deterministic (fixed ZIP timestamps).

usage: python3 make-dfu-firmware.py [a.b.c] [out-dir]   (default 1.0.9, src/main/res/raw next to stubs/)
"""
import hashlib
import json
import os
import sys
import zipfile


def varint(n):
    out = bytearray()
    while True:
        b = n & 0x7F
        n >>= 7
        if n:
            out.append(b | 0x80)
        else:
            out.append(b)
            return bytes(out)


def field_varint(no, value):
    return varint(no << 3) + varint(value)


def field_bytes(no, data):
    return varint(no << 3 | 2) + varint(len(data)) + data


def init_packet(image, version):
    a, b, c = version
    init = (field_varint(1, a << 16 | b << 8 | c)            # fw_version
            + field_varint(2, 52)                          # hw_version: nRF52
            + field_bytes(3, varint(0xFFFE))               # sd_req (packed): any SoftDevice
            + field_varint(4, 0)                           # type: APPLICATION
            + field_varint(7, len(image))                  # app_size
            + field_bytes(8, field_varint(1, 3)            # hash: SHA256
                          + field_bytes(2, hashlib.sha256(image).digest()[::-1])))
    command = field_varint(1, 1) + field_bytes(2, init)   # op_code INIT, init
    return field_bytes(1, command)                        # Packet.command


def main():
    version = tuple(int(x) for x in (sys.argv[1] if len(sys.argv) > 1 else "1.0.9").split("."))
    here = os.path.dirname(os.path.abspath(__file__))
    out_dir = sys.argv[2] if len(sys.argv) > 2 else os.path.join(here, "..", "..", "src", "main", "res", "raw")
    tag = "_".join(str(x) for x in version)
    image = ("ECG-AP-%d.%d.%d" % version).encode().ljust(256, b"\xff")
    bin_name, dat_name = "cardioguard_s_%s.bin" % tag, "cardioguard_s_%s.dat" % tag
    manifest = {"manifest": {"application": {"bin_file": bin_name, "dat_file": dat_name}}}
    os.makedirs(out_dir, exist_ok=True)
    path = os.path.join(out_dir, "cardioguard_firmware_s_%s.zip" % tag)
    with zipfile.ZipFile(path, "w", zipfile.ZIP_DEFLATED) as z:
        for name, data in (("manifest.json", json.dumps(manifest, indent=2).encode()),
                           (dat_name, init_packet(image, version)), (bin_name, image)):
            z.writestr(zipfile.ZipInfo(name, (2026, 1, 1, 0, 0, 0)), data, zipfile.ZIP_DEFLATED)
    print(path)


if __name__ == "__main__":
    main()
