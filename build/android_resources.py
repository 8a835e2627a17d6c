#!/usr/bin/env python3
"""Does the Android build's resource part for Maven (called by antrun in 'initialize').

1. Unpacks each AAR that dependency:copy-dependencies put in target/aars: its res/ and R.txt go to
   target/aar/<name>/, the classes of classes.jar and libs/*.jar go to target/classes and target/aar-classes.
2. Mends three things in AAR res/ that Debian's aapt (Android 10) can't read.
3. Runs aapt over src/main/res and every AAR's res/: R.java for the app package and the extra R
   packages, the symbol list target/rtxt/R.txt and the resource apk target/resources.ap_.
4. Writes a slim R for each AAR's package: only the names of its R.txt, with the app's values.
5. Writes com/android/tools/test_config.properties, which points Robolectric at the apk.

usage: android_resources.py TARGET_DIR APP_PACKAGE EXTRA_PACKAGES(colon separated) FRAMEWORK_RES_APK
"""
import os, re, subprocess, sys, zipfile

target, app_pkg, extra_pkgs, framework = sys.argv[1:5]
base = os.path.dirname(target)
aar_dir = os.path.join(target, 'aars')
unpacked = os.path.join(target, 'aar')
classes = os.path.join(target, 'classes')
# A second copy of the AAR classes outside kotlinc's output dir: Kotlin libraries served as jars can't
# see classes that sit in the output dir (pom.xml puts this copy on kotlinc's classpath).
aar_classes = os.path.join(target, 'aar-classes')
gen = os.path.join(target, 'generated-sources', 'r')
rtxt = os.path.join(target, 'rtxt')
apk = os.path.join(target, 'resources.ap_')
manifest = os.path.join(base, 'src', 'main', 'AndroidManifest.xml')
main_res = os.path.join(base, 'src', 'main', 'res')
main_assets = os.path.join(base, 'src', 'main', 'assets')


def unzip_jar(data, into):
    import io
    with zipfile.ZipFile(io.BytesIO(data)) as jar:
        for entry in jar.namelist():
            if entry.endswith('/') or entry.upper().startswith('META-INF/') and not entry.endswith('.kotlin_module'):
                continue
            path = os.path.join(into, entry)
            os.makedirs(os.path.dirname(path), exist_ok=True)
            with open(path, 'wb') as f:
                f.write(jar.read(entry))


def mend_res(res):
    for folder, _, files in os.walk(res):
        values = os.path.basename(folder).startswith('values')
        for name in files:
            if not name.endswith('.xml'):
                continue
            path = os.path.join(folder, name)
            with open(path, encoding='utf-8') as f:
                text = f.read()
            if values:
                new = text.replace('<id name=', '<item type="id" name=')
                new = re.sub(r'(<item type="id" name="[^"]*")\s*/>', r'\1/>', new)
                new = re.sub(r'(<attr name="android:[^"]*")\s+format="[^"]*"', r'\1', new)
                new = re.sub(r'<attr\s+format="[^"]*"\s+(name="android:[^"]*")', r'<attr \1', new)
            else:
                new = text.replace('"@id/', '"@+id/')
            if new != text:
                with open(path, 'w', encoding='utf-8') as f:
                    f.write(new)


def unpack():
    libs = []
    classes_stamp = os.path.join(classes, '.aar-classes')
    fresh_classes = not os.path.exists(classes_stamp)
    aar_classes_stamp = os.path.join(aar_classes, '.aar-classes')
    fresh_aar_classes = not os.path.exists(aar_classes_stamp)
    for aar in sorted(os.listdir(aar_dir)) if os.path.isdir(aar_dir) else []:
        if not aar.endswith('.aar'):
            continue
        into = os.path.join(unpacked, aar[:-4])
        stamp = os.path.join(into, '.done')
        new = not os.path.exists(stamp)
        if new or fresh_classes or fresh_aar_classes:
            os.makedirs(into, exist_ok=True)
            with zipfile.ZipFile(os.path.join(aar_dir, aar)) as z:
                for entry in z.namelist():
                    if new and (entry.startswith('res/') or entry in ('R.txt', 'AndroidManifest.xml')):
                        z.extract(entry, into)
                    elif entry == 'classes.jar' or entry.startswith('libs/') and entry.endswith('.jar'):
                        unzip_jar(z.read(entry), classes)
                        unzip_jar(z.read(entry), aar_classes)
            if new and os.path.isdir(os.path.join(into, 'res')):
                mend_res(os.path.join(into, 'res'))
            open(stamp, 'w').close()
        libs.append(into)
    os.makedirs(classes, exist_ok=True)
    os.makedirs(aar_classes, exist_ok=True)
    open(classes_stamp, 'w').close()
    open(aar_classes_stamp, 'w').close()
    return libs


def aapt(libs):
    os.makedirs(gen, exist_ok=True)
    os.makedirs(rtxt, exist_ok=True)
    # Android 10's aapt knows no service types of API 34 (specialUse); they stay in the manifest Robolectric reads.
    aapt_manifest = os.path.join(os.path.dirname(apk), 'aapt', 'AndroidManifest.xml')
    os.makedirs(os.path.dirname(aapt_manifest), exist_ok=True)
    with open(manifest, encoding='utf-8') as f, open(aapt_manifest, 'w', encoding='utf-8') as out:
        out.write(re.sub(r'\s*android:foregroundServiceType="[^"]*"', '', f.read()))
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', aapt_manifest, '-S', main_res, '-A', main_assets]
    for lib in libs:
        res = os.path.join(lib, 'res')
        if os.path.isdir(res) and os.listdir(res):
            cmd += ['-S', res]
    cmd += ['-I', framework, '-J', gen, '--extra-packages', extra_pkgs,
            '--output-text-symbols', rtxt, '-F', apk]
    subprocess.run(cmd, check=True)


def read_symbols(path):
    symbols = {}
    with open(path) as f:
        for line in f:
            parts = line.rstrip('\n').split(' ', 3)
            if len(parts) == 4:
                symbols[(parts[1], parts[2])] = (parts[0], parts[3])
    return symbols


def slim_r(libs):
    app = read_symbols(os.path.join(rtxt, 'R.txt'))
    done = {app_pkg, *extra_pkgs.split(':')}
    for lib in libs:
        r_txt = os.path.join(lib, 'R.txt')
        lib_manifest = os.path.join(lib, 'AndroidManifest.xml')
        if not os.path.exists(r_txt) or not os.path.exists(lib_manifest):
            continue
        with open(lib_manifest, encoding='utf-8') as f:
            pkg = re.search(r'package="([^"]+)"', f.read()).group(1)
        if pkg in done:
            continue
        done.add(pkg)
        by_type = {}
        for (rtype, name) in read_symbols(r_txt):
            if (rtype, name) in app:
                by_type.setdefault(rtype, []).append((name,) + app[(rtype, name)])
        out = ['package %s;' % pkg, '', 'public final class R {']
        for rtype in sorted(by_type):
            out.append('  public static final class %s {' % rtype)
            for name, jtype, value in sorted(by_type[rtype]):
                if jtype == 'int[]':
                    value = 'new int[] ' + value
                out.append('    public static final %s %s = %s;' % (jtype, name, value))
            out.append('  }')
        out.append('}')
        path = os.path.join(gen, *pkg.split('.'), 'R.java')
        os.makedirs(os.path.dirname(path), exist_ok=True)
        with open(path, 'w') as f:
            f.write('\n'.join(out) + '\n')


def test_config():
    folder = os.path.join(target, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(folder, exist_ok=True)
    with open(os.path.join(folder, 'test_config.properties'), 'w') as f:
        f.write('android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=%s\n'
                % (apk, manifest, app_pkg))


libs = unpack()
aapt(libs)
slim_r(libs)
test_config()
