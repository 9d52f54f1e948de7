#!/usr/bin/env python3
"""Swaps two type ids of package 0x7f in an aapt-built .ap_/.apk (resources.arsc and every binary XML)
and in R.java/R.txt files. Needed because aapt v1 insists that attr is type 1: build with a public.xml
whose attr and anim type bytes are exchanged, then run this to restore the intended ids.
Usage: swap_types.py A B file.ap_|R.java|R.txt|public.xml ...   (A, B: type ids in hex, e.g. 01 04)"""
import struct, sys, zipfile, re, shutil, os

def swap_id(v, a, b):
    if (v >> 24) == 0x7f:
        t = (v >> 16) & 0xff
        if t == a: return (v & 0xff00ffff) | (b << 16)
        if t == b: return (v & 0xff00ffff) | (a << 16)
    return v

REF_TYPES = (0x01, 0x02, 0x07, 0x08)  # reference, attribute, dynamic reference, dynamic attribute

def fix_value(buf, off, a, b):
    # Res_value: u16 size, u8 res0, u8 dataType, u32 data
    dt = buf[off + 3]
    if dt in REF_TYPES:
        d = struct.unpack_from('<I', buf, off + 4)[0]
        struct.pack_into('<I', buf, off + 4, swap_id(d, a, b))

def fix_u32(buf, off, a, b):
    struct.pack_into('<I', buf, off, swap_id(struct.unpack_from('<I', buf, off)[0], a, b))

def pool_strings(buf, off):
    _, hsz, _ = struct.unpack_from('<HHI', buf, off)
    count, _, flags, sstart, _ = struct.unpack_from('<IIIII', buf, off + 8)
    res = []
    for i in range(count):
        p = off + sstart + struct.unpack_from('<I', buf, off + hsz + 4 * i)[0]
        if flags & 0x100:  # UTF-8: char len, byte len (each 1 or 2 bytes)
            n = buf[p]; p += 2 if n & 0x80 else 1
            n = buf[p]; q = p + (2 if n & 0x80 else 1)
            n = ((n & 0x7f) << 8 | buf[p + 1]) if n & 0x80 else n
            res.append((q, n, 'utf8'))
        else:
            n = struct.unpack_from('<H', buf, p)[0]; q = p + 2
            res.append((q, 2 * n, 'utf16'))
    return res

def fix_arsc(buf, a, b):
    _, hsz, size = struct.unpack_from('<HHI', buf, 0)
    off = hsz
    while off < size:
        ctype, chsz, csize = struct.unpack_from('<HHI', buf, off)
        if ctype == 0x0200:
            fix_package(buf, off, a, b)
        off += csize

def fix_package(buf, poff, a, b):
    _, phsz, psize = struct.unpack_from('<HHI', buf, poff)
    pid = struct.unpack_from('<I', buf, poff + 8)[0]
    if pid != 0x7f: return
    type_strings = struct.unpack_from('<I', buf, poff + 8 + 4 + 256)[0]
    # type names: swap the strings of types a and b (pool index = id - 1); they must be equally long
    strs = pool_strings(buf, poff + type_strings)
    (pa, la, _), (pb, lb, _) = strs[a - 1], strs[b - 1]
    assert la == lb, 'type names of different length'
    sa, sb = bytes(buf[pa:pa + la]), bytes(buf[pb:pb + lb])
    buf[pa:pa + la], buf[pb:pb + lb] = sb, sa
    off = poff + phsz
    while off < poff + psize:
        ctype, chsz, csize = struct.unpack_from('<HHI', buf, off)
        if ctype == 0x0202:  # type spec
            tid = buf[off + 8]
            if tid in (a, b): buf[off + 8] = b if tid == a else a
        elif ctype == 0x0201:  # type
            tid = buf[off + 8]
            if tid in (a, b): buf[off + 8] = b if tid == a else a
            flags = buf[off + 9]
            assert not flags & 0x01, 'sparse type chunks not handled'
            count, estart = struct.unpack_from('<II', buf, off + 12)
            for i in range(count):
                eo = struct.unpack_from('<I', buf, off + chsz + 4 * i)[0]
                if eo == 0xffffffff: continue
                e = off + estart + eo
                esz, eflags = struct.unpack_from('<HH', buf, e)
                if eflags & 0x0001:  # complex: parent, count, maps
                    fix_u32(buf, e + 8, a, b)
                    n = struct.unpack_from('<I', buf, e + 12)[0]
                    m = e + esz
                    for _ in range(n):
                        fix_u32(buf, m, a, b)
                        fix_value(buf, m + 4, a, b)
                        m += 12
                else:
                    fix_value(buf, e + esz, a, b)
        off += csize

def fix_xml(buf, a, b):
    ctype, hsz, size = struct.unpack_from('<HHI', buf, 0)
    if ctype != 0x0003: return False
    off = hsz
    while off < size:
        ctype, chsz, csize = struct.unpack_from('<HHI', buf, off)
        if ctype == 0x0180:  # resource map
            for p in range(off + chsz, off + csize, 4): fix_u32(buf, p, a, b)
        elif ctype == 0x0102:  # start element
            ext = off + chsz
            astart, asize, acount = struct.unpack_from('<HHH', buf, ext + 8)
            for i in range(acount):
                fix_value(buf, ext + astart + i * asize + 12, a, b)
        elif ctype == 0x0104:  # CDATA
            fix_value(buf, off + chsz + 4, a, b)
        off += csize
    return True

def fix_apk(path, a, b):
    tmp = path + '.swap'
    with zipfile.ZipFile(path) as zin, zipfile.ZipFile(tmp, 'w') as zout:
        for info in zin.infolist():
            data = bytearray(zin.read(info))
            if info.filename == 'resources.arsc':
                fix_arsc(data, a, b)
            elif info.filename.endswith('.xml') and len(data) >= 8:
                fix_xml(data, a, b)
            zout.writestr(info, bytes(data))
    shutil.move(tmp, path)

def fix_text(path, a, b):
    s = open(path).read()
    s = re.sub(r'0x7f(%02x|%02x)([0-9a-fA-F]{4})' % (a, b),
               lambda m: '0x7f%02x%s' % (b if int(m.group(1), 16) == a else a, m.group(2)), s)
    open(path, 'w').write(s)

if __name__ == '__main__':
    a, b = int(sys.argv[1], 16), int(sys.argv[2], 16)
    for f in sys.argv[3:]:
        if f.endswith(('.java', '.txt', '.xml')): fix_text(f, a, b)
        else: fix_apk(f, a, b)
