#!/usr/bin/env python3
"""Builds ../absens.ab, the sensor catalogue, from absens.txt beside this script.

The layout is the one absensors/FileSensorResourceAbsens reads, all little-endian: a 1000-byte
first level of 256 int32 pointers with the int32 data offset W at byte 999 (W is 1 here, so
record addresses are byte offsets), then tables of 256 int32 pointers, one level per byte of the
lookup number, pointing at records. A text record is a uint16 byte length and UTF-16LE text; a
binary record is a uint16 of its length plus one, then its bytes, under lookup 0x02000000 + id.
"""
import os
import struct

HERE = os.path.dirname(os.path.abspath(__file__))


def read(path):
    text, binary = {}, {}
    for line in open(path, encoding='utf-8'):
        line = line.rstrip('\n')
        if not line or line.startswith('#'):
            continue
        kind, ident, value = line.split('\t', 2)
        if kind == 'T':
            text[int(ident)] = value
        else:
            binary[int(ident)] = bytes(int(c) for c in value.replace(' ', ''))
    return text, binary


def build(text, binary):
    buf = bytearray(1024)
    struct.pack_into('<i', buf, 999, 1)
    tables = {}

    def table(key):
        if key not in tables:
            tables[key] = len(buf)
            buf.extend(bytes(1024))
        return tables[key]

    def put(lookup, record):
        b = [(lookup >> shift) & 255 for shift in (24, 16, 8, 0)]
        slot = 4 * b[0]
        for level in (2, 3, 4):
            start = table((level, lookup >> (8 * (5 - level))))
            struct.pack_into('<i', buf, slot, start + 1)
            slot = start + 4 * b[level - 1]
        struct.pack_into('<i', buf, slot, len(buf))
        buf.extend(record)

    for ident, value in sorted(text.items()):
        encoded = value.encode('utf-16-le')
        put(ident, struct.pack('<H', len(encoded)) + encoded)
    for ident, data in sorted(binary.items()):
        put(0x02000000 + ident, struct.pack('<H', len(data) + 1) + data)
    return buf


if __name__ == '__main__':
    data = build(*read(os.path.join(HERE, 'absens.txt')))
    with open(os.path.join(HERE, '..', 'absens.ab'), 'wb') as out:
        out.write(data)
    print('absens.ab: %d bytes' % len(data))
