#!/usr/bin/env python3
"""Writes the user guide's video that the media host (stubs.server.ApiServer for http://media.example) serves:
the HLS playlist UserGuideVideoActivity plays (video/CG_video_1080p/demo.m3u8) and its one segment (demo0.ts).

No real guide video exists here and no encoder is at hand, so the segment is a plain placeholder made by hand:
one second of a solid grey 16x16 picture at 10 frames a second, H.264 Baseline (an IDR picture of one I_PCM
macroblock, then P pictures that skip it) in an MPEG transport stream (PAT, PMT, one PES a picture). Deterministic.

usage: python3 make-guide-video.py [out-dir]   (default stubs/media next to this script)
"""
import os
import sys

FPS, FRAMES, VIDEO_PID, PMT_PID = 10, 10, 0x100, 0x1000


class Bits:
    def __init__(self):
        self.bits = []

    def u(self, n, v):
        self.bits += [(v >> (n - 1 - i)) & 1 for i in range(n)]

    def ue(self, v):
        n = (v + 1).bit_length()
        self.u(n - 1, 0)
        self.u(n, v + 1)

    def align(self):
        while len(self.bits) % 8:
            self.bits.append(0)

    def rbsp(self):  # with rbsp_trailing_bits
        self.u(1, 1)
        self.align()
        return bytes(int(''.join(map(str, self.bits[i:i + 8])), 2) for i in range(0, len(self.bits), 8))


def nal(ref_idc, kind, rbsp):
    out, zeros = bytearray(b'\0\0\0\1' + bytes([ref_idc << 5 | kind])), 0
    for b in rbsp:  # emulation prevention
        if zeros >= 2 and b <= 3:
            out.append(3)
            zeros = 0
        out.append(b)
        zeros = zeros + 1 if b == 0 else 0
    return bytes(out)


def picture(n):
    aud = Bits(); aud.u(3, 0)
    out = nal(0, 9, aud.rbsp())
    if n == 0:
        sps = Bits()  # Baseline, level 1, one 16x16 macroblock, POC type 2, one reference frame
        sps.u(8, 66); sps.u(8, 0xC0); sps.u(8, 10)
        for v in (0, 0, 2, 1):
            sps.ue(v)
        sps.u(1, 0); sps.ue(0); sps.ue(0); sps.u(1, 1); sps.u(1, 1); sps.u(1, 0); sps.u(1, 0)
        pps = Bits()  # CAVLC, deblocking control present
        for v in (0, 0):
            pps.ue(v)
        pps.u(2, 0); pps.ue(0); pps.ue(0); pps.ue(0); pps.u(3, 0)
        for v in (0, 0, 0):  # pic_init_qp/qs_minus26, chroma_qp_index_offset: se(0)
            pps.ue(v)
        pps.u(1, 1); pps.u(2, 0)
        out += nal(3, 7, sps.rbsp()) + nal(3, 8, pps.rbsp())
    s = Bits()
    s.ue(0); s.ue(7 if n == 0 else 5); s.ue(0); s.u(4, n)
    if n == 0:
        s.ue(0); s.u(2, 0)  # idr_pic_id; no_output_of_prior_pics, long_term_reference
    else:
        s.u(3, 0)  # num_ref_idx_active_override, ref_pic_list_modification, adaptive_ref_pic_marking
    s.ue(0); s.ue(1)  # slice_qp_delta 0, deblocking off
    if n == 0:
        s.ue(25); s.align()  # I_PCM: grey luma and chroma
        for _ in range(256 + 128):
            s.u(8, 0x80)
    else:
        s.ue(1)  # the one macroblock skipped
    return out + nal(3 if n == 0 else 2, 5 if n == 0 else 1, s.rbsp())


def crc32(data):
    crc = 0xFFFFFFFF
    for b in data:
        crc ^= b << 24
        for _ in range(8):
            crc = (crc << 1 ^ 0x04C11DB7 if crc & 0x80000000 else crc << 1) & 0xFFFFFFFF
    return crc.to_bytes(4, 'big')


def section(table_id, head, body):
    data = bytes([table_id, 0xB0 | (len(body) + 9) >> 8, (len(body) + 9) & 0xFF]) + head + b'\xC1\0\0' + body
    return b'\0' + data + crc32(data)


counters = {}


def packet(pid, payload, start=False, af=None):
    cc = counters[pid] = (counters.get(pid, -1) + 1) & 15
    room = 184 - len(payload)
    if af is None and room == 0:
        return bytes([0x47, start << 6 | pid >> 8, pid & 0xFF, 0x10 | cc]) + payload
    af = af or (b'\0' if room > 1 else b'')
    af += b'\xFF' * (room - 1 - len(af))
    return bytes([0x47, start << 6 | pid >> 8, pid & 0xFF, 0x30 | cc, room - 1]) + af + payload


def stream():
    out = packet(0, section(0, b'\0\1', b'\0\1' + bytes([0xE0 | PMT_PID >> 8, PMT_PID & 0xFF])).ljust(184, b'\xFF'), True)
    pmt = bytes([0xE0 | VIDEO_PID >> 8, VIDEO_PID & 0xFF, 0xF0, 0, 0x1B, 0xE0 | VIDEO_PID >> 8, VIDEO_PID & 0xFF, 0xF0, 0])
    out += packet(PMT_PID, section(2, b'\0\1', pmt).ljust(184, b'\xFF'), True)
    for n in range(FRAMES):
        pts = 90000 + n * 90000 // FPS
        pes = b'\0\0\1\xE0\0\0\x80\x80\x05' + bytes([0x21 | (pts >> 29) & 0x0E, pts >> 22 & 0xFF, (pts >> 14) & 0xFE | 1,
                                                      pts >> 7 & 0xFF, (pts << 1) & 0xFE | 1]) + picture(n)
        pcr = pts - 9000
        af = b'\x50' + bytes([pcr >> 25 & 0xFF, pcr >> 17 & 0xFF, pcr >> 9 & 0xFF, pcr >> 1 & 0xFF, (pcr & 1) << 7 | 0x7E, 0])
        first = 184 - 1 - len(af)
        out += packet(VIDEO_PID, pes[:first], True, af)
        for i in range(first, len(pes), 184):
            out += packet(VIDEO_PID, pes[i:i + 184])
    return out


out_dir = os.path.join(sys.argv[1] if len(sys.argv) > 1 else os.path.dirname(os.path.abspath(__file__)), 'video', 'CG_video_1080p')
os.makedirs(out_dir, exist_ok=True)
with open(os.path.join(out_dir, 'demo0.ts'), 'wb') as f:
    f.write(stream())
with open(os.path.join(out_dir, 'demo.m3u8'), 'w') as f:
    f.write('#EXTM3U\n# the user guide\'s video, a plain placeholder made by stubs/media/make-guide-video.py\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:1\n#EXT-X-MEDIA-SEQUENCE:0\n#EXTINF:1.0,\ndemo0.ts\n#EXT-X-ENDLIST\n')
