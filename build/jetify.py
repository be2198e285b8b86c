#!/usr/bin/env python3
# Points the class files of an AAR built against the old support library at the AndroidX classes
# that replaced them (what the Android build's Jetifier does): each android/support name in a
# class file's constant pool is rewritten to its AndroidX name. Usage: jetify.py <class files...>
import struct
import sys

MAP = [
    ("android/support/v4/widget/ViewDragHelper", "androidx/customview/widget/ViewDragHelper"),
    ("android/support/v4/widget/SimpleCursorAdapter", "androidx/cursoradapter/widget/SimpleCursorAdapter"),
    ("android/support/v4/widget/CursorAdapter", "androidx/cursoradapter/widget/CursorAdapter"),
    ("android/support/v4/view/ViewCompat", "androidx/core/view/ViewCompat"),
    ("android/support/v4/view/GravityCompat", "androidx/core/view/GravityCompat"),
    ("android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView"),
    ("android/support/annotation/", "androidx/annotation/"),
]
SIZES = {3: 4, 4: 4, 5: 8, 6: 8, 7: 2, 8: 2, 9: 4, 10: 4, 11: 4, 12: 4, 15: 3, 16: 2, 17: 4, 18: 4, 19: 2, 20: 2}


def jetify(path):
    data = open(path, "rb").read()
    if b"android/support/" not in data:
        return
    count = struct.unpack(">H", data[8:10])[0]
    out, pos, i = [data[:10]], 10, 1
    while i < count:
        tag = data[pos]
        if tag == 1:
            length = struct.unpack(">H", data[pos + 1:pos + 3])[0]
            text = data[pos + 3:pos + 3 + length]
            for old, new in MAP:
                text = text.replace(old.encode(), new.encode())
            out.append(bytes([1]) + struct.pack(">H", len(text)) + text)
            pos += 3 + length
        else:
            out.append(data[pos:pos + 1 + SIZES[tag]])
            pos += 1 + SIZES[tag]
        i += 2 if tag in (5, 6) else 1
    out.append(data[pos:])
    open(path, "wb").write(b"".join(out))


for name in sys.argv[1:]:
    jetify(name)
