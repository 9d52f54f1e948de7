"""Copies each AAR's res/ for Debian's aapt v1, with the lossless rewrites it needs:
<id name=x/> as an id item, no format= on android: attrs in styleables, macros put in place,
percent dimens as fractions, forward @id/ references as @+id/. Writes order.txt and packages.txt."""
import os, re, shutil, sys

src, out = sys.argv[1], sys.argv[2]
os.makedirs(out, exist_ok=True)
macros = {}
for n in sorted(os.listdir(src)):
    vals = os.path.join(src, n, "res", "values", "values.xml")
    if os.path.exists(vals):
        for m in re.finditer(r'<macro name="([^"]+)">([^<]*)</macro>', open(vals, encoding="utf-8").read()):
            macros[m.group(1)] = m.group(2).strip()

def expand(text):
    for _ in range(10):
        new = re.sub(r"@macro/([A-Za-z0-9_.]+)", lambda m: macros[m.group(1)], text)
        if new == text:
            break
        text = new
    return text

def rewrite_values(text):
    text = re.sub(r'<macro name="[^"]+">[^<]*</macro>\s*', "", text)
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<id name="([^"]+)">\s*</id>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r"\1", text)
    text = re.sub(r'<attr format="[^"]*"\s+(name="android:[^"]+")', r"<attr \1", text)
    text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item type="dimen" format="fraction" name="\1">\2</item>', text)
    # android:lStar (API 31) is missing from that framework: a local attribute keeps its styleable field
    text = text.replace('<attr name="android:lStar"/>', '<attr name="android_lStar" format="float"/>')
    return expand(text)

order, packages = [], []
for n in sorted(os.listdir(src)):
    if n.startswith("androidx.test."):
        continue
    manifest = os.path.join(src, n, "AndroidManifest.xml")
    if os.path.exists(manifest):
        m = re.search(r'package="([^"]+)"', open(manifest, encoding="utf-8").read())
        if m and m.group(1) not in packages:
            packages.append(m.group(1))
    res = os.path.join(src, n, "res")
    if not os.path.isdir(res) or not any(os.scandir(res)):
        continue
    dest = os.path.join(out, n)
    # aapt links against an API 29 framework: folders for API 30 and later name framework
    # resources it lacks (lStar, system_* colours), so they are left out.
    shutil.copytree(res, dest, ignore=lambda d, names: [x for x in names
                    if d == res and re.search(r"-v(3\d|[4-9]\d)(-|$)", x)])
    for folder, _, files in os.walk(dest):
        for f in files:
            if not f.endswith(".xml"):
                continue
            p = os.path.join(folder, f)
            text = open(p, encoding="utf-8").read()
            if os.path.basename(folder).startswith("values"):
                new = rewrite_values(text)
            else:
                new = expand(re.sub(r'"@id/', '"@+id/', text))
            if new != text:
                open(p, "w", encoding="utf-8").write(new)
    order.append(n)
open(os.path.join(out, "order.txt"), "w").write("\n".join(order) + "\n")
open(os.path.join(out, "packages.txt"), "w").write(":".join(packages))
