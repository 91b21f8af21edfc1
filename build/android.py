#!/usr/bin/env python3
"""The Android part of the build, run by Maven in generate-sources.

1. Unpacks every AAR that Maven copied to target/aar-files, and puts its classes where javac and the tests see them:
   target/classes, as an APK would carry them (androidx.test's into target/test-classes).
2. Copies each AAR's res into target/aar-res, rewriting what Debian's aapt1 cannot read.
3. Runs aapt once over the app's res and the libraries' res: R.java for the app and for every
   library package into target/generated-sources/aapt, and the resource apk that Robolectric reads.
4. Writes com/android/tools/test_config.properties for Robolectric.
"""
import os
import re
import shutil
import subprocess
import sys
import zipfile

FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
TEST_ONLY = ('monitor',)

base = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else '.')
target = os.path.join(base, 'target')
aar_files = os.path.join(target, 'aar-files')
aars = os.path.join(target, 'aars')
classes = os.path.join(target, 'classes')
test_classes = os.path.join(target, 'test-classes')
aar_res = os.path.join(target, 'aar-res')
gen = os.path.join(target, 'generated-sources', 'aapt')
manifest = os.path.join(base, 'src', 'main', 'AndroidManifest.xml')
app_res = os.path.join(base, 'src', 'main', 'res')
assets = os.path.join(base, 'src', 'main', 'assets')
resource_apk = os.path.join(target, 'resources.ap_')


def unpack_classes(name, folder):
    dest = test_classes if name.startswith(TEST_ONLY) else classes
    stamp = os.path.join(target, 'aar-stamps', name)
    if os.path.exists(stamp):
        return
    jars = [os.path.join(folder, 'classes.jar')]
    libs = os.path.join(folder, 'libs')
    if os.path.isdir(libs):
        jars += [os.path.join(libs, j) for j in sorted(os.listdir(libs)) if j.endswith('.jar')]
    for jar in jars:
        if os.path.isfile(jar):
            with zipfile.ZipFile(jar) as z:
                for entry in z.namelist():
                    if not entry.startswith('META-INF/') or entry.startswith('META-INF/services/'):
                        z.extract(entry, dest)
    os.makedirs(os.path.dirname(stamp), exist_ok=True)
    open(stamp, 'w').close()


def rewrite(path, text):
    if '/values' in path:
        text = re.sub(r'<id\s+name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
        text = re.sub(r'<attr\s+format="[^"]*"\s+name="(android:[^"]+)"\s*/>', r'<attr name="\1"/>', text)
        text = re.sub(r'<attr\s+name="(android:[^"]+)"\s+format="[^"]*"\s*/>', r'<attr name="\1"/>', text)
        text = re.sub(r'<dimen\s+name="([^"]+)">([-0-9.]+%)</dimen>',
                      r'<item type="dimen" format="fraction" name="\1">\2</item>', text)
    if '/layout' in path:
        text = text.replace('"@id/', '"@+id/')
    return text


def copy_res(name, folder):
    src = os.path.join(folder, 'res')
    if not os.path.isdir(src) or not os.listdir(src):
        return None
    dest = os.path.join(aar_res, name)
    if not os.path.isdir(dest):
        for sub in sorted(os.listdir(src)):
            m = re.search(r'-v(\d+)(-|$)', sub)
            if m and int(m.group(1)) >= 30:
                continue
            for root, _, files in os.walk(os.path.join(src, sub)):
                out = os.path.join(dest, os.path.relpath(root, src))
                os.makedirs(out, exist_ok=True)
                for f in files:
                    p = os.path.join(root, f)
                    if f.endswith('.xml'):
                        with open(p, encoding='utf-8') as fh:
                            text = rewrite(p, fh.read())
                        with open(os.path.join(out, f), 'w', encoding='utf-8') as fh:
                            fh.write(text)
                    else:
                        shutil.copy(p, os.path.join(out, f))
    return dest


def library_package(folder):
    m = os.path.join(folder, 'AndroidManifest.xml')
    if not os.path.isfile(m):
        return None
    with open(m, encoding='utf-8') as fh:
        found = re.search(r'package="([^"]+)"', fh.read())
    return found.group(1) if found else None


def unpack_aars():
    for f in sorted(os.listdir(aar_files)) if os.path.isdir(aar_files) else []:
        folder = os.path.join(aars, f[:-4])
        if f.endswith('.aar') and not os.path.isdir(folder):
            with zipfile.ZipFile(os.path.join(aar_files, f)) as z:
                z.extractall(folder, [e for e in z.namelist() if not e.startswith('jni/')])


def main():
    unpack_aars()
    res_dirs, packages = [], []
    for name in sorted(os.listdir(aars)) if os.path.isdir(aars) else []:
        folder = os.path.join(aars, name)
        unpack_classes(name, folder)
        if name.startswith(TEST_ONLY):
            continue
        pkg = library_package(folder)
        res = copy_res(name, folder)
        if res:
            res_dirs.append(res)
        if pkg and pkg not in packages:
            packages.append(pkg)
    os.makedirs(gen, exist_ok=True)
    cmd = ['aapt', 'package', '-f', '-m', '-M', manifest, '-S', app_res]
    for r in res_dirs:
        cmd += ['-S', r]
    cmd += ['--auto-add-overlay', '--extra-packages', ':'.join(packages), '-I', FRAMEWORK,
            '-J', gen, '-F', resource_apk]
    if os.path.isdir(assets):
        cmd += ['-A', assets]
    subprocess.run(cmd, check=True)
    config = os.path.join(test_classes, 'com', 'android', 'tools')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w') as fh:
        fh.write('android_resource_apk=%s\n' % resource_apk)
        fh.write('android_merged_manifest=%s\n' % manifest)
        fh.write('android_merged_assets=%s\n' % assets)


if __name__ == '__main__':
    main()
