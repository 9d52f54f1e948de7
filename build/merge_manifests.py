"""Merges the AARs' manifests into the app's, as Android's build does: their permissions and their
application components (a component that several declare gets the union of its meta-data), with
${applicationId} set to the app's package. Usage: merge_manifests.py APP_MANIFEST AAR_DIR OUT"""
import os, sys, xml.etree.ElementTree as ET

A = "{http://schemas.android.com/apk/res/android}"
ET.register_namespace("android", A[1:-1])
ET.register_namespace("tools", "http://schemas.android.com/tools")
app_manifest, aar_dir, out = sys.argv[1:4]
root = ET.parse(app_manifest).getroot()
package = root.get("package")
application = root.find("application")

def key(e):
    return e.tag, e.get(A + "name")

top = {key(e) for e in root}
components = {key(e): e for e in application}
for name in sorted(os.listdir(aar_dir)):
    path = os.path.join(aar_dir, name, "AndroidManifest.xml")
    if name.startswith("androidx.test.") or not os.path.exists(path):
        continue
    text = open(path, encoding="utf-8").read().replace("${applicationId}", package)
    lib = ET.fromstring(text)
    for e in lib:
        if e.tag in ("uses-permission", "permission") and key(e) not in top:
            root.insert(list(root).index(application), e)
            top.add(key(e))
    for e in lib.findall("application/*"):
        mine = components.get(key(e))
        if mine is None:
            application.append(e)
            components[key(e)] = e
        else:
            names = {key(c) for c in mine}
            mine.extend(c for c in e if key(c) not in names)
ET.ElementTree(root).write(out, encoding="utf-8", xml_declaration=True)
