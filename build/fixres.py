"""Rewrites the unpacked AARs' resources into what Debian's aapt 1 accepts (never the app's own res)."""
import glob
import re
import sys

for f in glob.glob(sys.argv[1] + '/*/res/values*/*.xml'):
    s = open(f, encoding='utf-8').read()
    o = s
    s = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', s)
    s = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', s)
    s = re.sub(r'<attr name="(android:[^"]+)" format="[^"]*"', r'<attr name="\1"', s)
    if s != o:
        open(f, 'w', encoding='utf-8').write(s)
for f in glob.glob(sys.argv[1] + '/*/res/layout*/*.xml'):
    s = open(f, encoding='utf-8').read()
    o = s
    s = s.replace('"@id/', '"@+id/')
    if s != o:
        open(f, 'w', encoding='utf-8').write(s)
