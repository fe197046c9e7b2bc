#!/usr/bin/env python3
"""Writes ecg-sinus-250hz.txt: a plain synthetic sinus rhythm for the simulated ECG patch (and, at
160 beats a minute, ecg-sinus-160bpm-250hz.txt: a fast one).

250 samples a second, one integer per line, in the patch's ADC counts (the app shows
counts x 2.42 / 6 / 32767 x 1000 mV, so 1 mV is about 81 counts). Each beat is a sum of
Gaussian waves (P, Q, R, S, T); the R-R interval varies a little (in proportion) around the
rate (default 72 beats a minute), with a slow baseline drift and a little noise. Deterministic
(fixed seed).

usage: python3 make-ecg-sinus.py [seconds] [bpm] > ecg-sinus-250hz.txt   (default 120 s, 72)
       python3 make-ecg-sinus.py 120 160 > ecg-sinus-160bpm-250hz.txt
"""
import math
import random
import sys

FS = 250
COUNTS_PER_MV = 32767 * 6 / 2.42 / 1000.0   # ~81.2

# (offset from R in s, width in s, amplitude in mV)
WAVES = [
    (-0.200, 0.025, 0.15),   # P
    (-0.030, 0.010, -0.10),  # Q
    (0.000, 0.011, 1.20),    # R
    (0.030, 0.012, -0.25),   # S
    (0.260, 0.045, 0.30),    # T
]


def main():
    seconds = int(sys.argv[1]) if len(sys.argv) > 1 else 120
    bpm = int(sys.argv[2]) if len(sys.argv) > 2 else 72
    scale = 72.0 / bpm
    rnd = random.Random(20260101)
    n = seconds * FS
    beats = []
    t = 0.35
    while t < seconds + 1.0:
        beats.append(t)
        rr = (60.0 / 72.0 + 0.04 * math.sin(2 * math.pi * t / 4.0) + rnd.uniform(-0.015, 0.015)) * scale
        t += rr
    print("# synthetic sinus rhythm%s, 250 Hz, ADC counts (81 counts = 1 mV), %d s"
          % ("" if bpm == 72 else " at %d /min" % bpm, seconds))
    for i in range(n):
        ts = i / FS
        mv = 0.05 * math.sin(2 * math.pi * ts / 9.0)
        for b in beats:
            if abs(ts - b) > 0.6:
                continue
            for off, width, amp in WAVES:
                mv += amp * math.exp(-((ts - b - off) ** 2) / (2 * width * width))
        mv += rnd.gauss(0, 0.008)
        print(int(round(mv * COUNTS_PER_MV)))


if __name__ == "__main__":
    main()
