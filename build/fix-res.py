#!/usr/bin/env python3
"""Rewrites an unpacked AAR's res/ so that Debian's aapt, older than these resources, accepts them:
<id name=".."/> becomes an id item; format="" is dropped from android: attrs; android:lStar goes; macros are inlined;
layouts may name an id before it is made; -v31 and newer folders go."""
import glob, os, re, sys

res = sys.argv[1]
# the framework-res that aapt links against predates API 31: leave out resources only newer devices select
for d in glob.glob(os.path.join(res, '*-v3[1-9]*')):
    import shutil; shutil.rmtree(d)
values = [f for f in glob.glob(os.path.join(res, 'values*', '*.xml'))]
macros = {}
for f in values:
    for name, val in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', open(f, encoding='utf-8').read()):
        macros[name] = val
for f in glob.glob(os.path.join(res, '**', '*.xml'), recursive=True):
    s = open(f, encoding='utf-8').read()
    o = s
    if '/values' in f.replace(os.sep, '/'):
        s = re.sub(r'<id name="([^"]*)"\s*/>', r'<item type="id" name="\1"/>', s)
        s = re.sub(r'<attr ([^>]*?)\s*format="[^"]*"([^>]*name="android:[^"]*")', r'<attr \1\2', s)
        s = re.sub(r'(<attr name="android:[^"]*")\s+format="[^"]*"', r'\1', s)
        s = re.sub(r'[ \t]*<macro name="[^"]*">[^<]*</macro>\n?', '', s)
        s = re.sub(r'[^\n]*android:lStar[^\n]*\n', '', s)
        s = re.sub(r'<dimen name="([^"]*)">([0-9.]+%)</dimen>', r'<item name="\1" type="dimen" format="fraction">\2</item>', s)
    elif '/layout' in f.replace(os.sep, '/'):
        s = re.sub(r'"@id/', '"@+id/', s)
    s = re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: macros.get(m.group(1), m.group(0)), s)
    if s != o:
        open(f, 'w', encoding='utf-8').write(s)
