"""Links every source of src/main/java and stubs/java that build/excluded.txt doesn't name into one tree."""
import os, shutil, sys

out = sys.argv[1]
excluded = set()
for line in open("build/excluded.txt"):
    line = line.split("#", 1)[0].strip()
    if line:
        excluded.add(line)
shutil.rmtree(out, ignore_errors=True)
count = 0
for root in ("src/main/java", "stubs/java"):
    for folder, _, files in os.walk(root):
        for name in files:
            path = os.path.join(folder, name)
            if not name.endswith((".java", ".kt")) or path in excluded:
                continue
            target = os.path.join(out, os.path.relpath(path, root))
            os.makedirs(os.path.dirname(target), exist_ok=True)
            if os.path.exists(target):
                sys.exit(f"{path} stands in both source roots")
            os.symlink(os.path.abspath(path), target)
            count += 1
print(f"included-sources: {count} files, {len(excluded)} excluded")
