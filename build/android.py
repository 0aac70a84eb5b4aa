#!/usr/bin/env python3
"""Android part of the build (run by Maven at generate-sources, from the project root).

Maven copies the AARs to target/aars (main) and target/aars-test (main + test). This script
1. unzips each AAR's classes.jar and libs/*.jar into target/classes (test-only AARs: target/test-classes);
2. compiles the app's and the libraries' resources with Debian's aapt v1 into target/resources.ap_,
   after fixing the libraries' res for aapt v1 and API 29's framework;
3. writes each library package's R.java into target/generated-sources/r (names from that AAR's own
   R.txt, values from the merged R.txt) and checks the hand-written app R.java against aapt's ids;
4. writes com/android/tools/test_config.properties for Robolectric onto the test class path.
"""
import glob, os, re, shutil, subprocess, sys, zipfile

T = 'target'
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
PACKAGE = 'net.evviren.dictate'
MANIFEST = os.path.abspath('src/main/AndroidManifest.xml')


def extract_classes(aar, out):
    with zipfile.ZipFile(aar) as z:
        for name in z.namelist():
            if name == 'classes.jar' or (name.startswith('libs/') and name.endswith('.jar')):
                with z.open(name) as jar, zipfile.ZipFile(jar) as j:
                    for e in j.infolist():
                        if not e.filename.endswith('module-info.class'):
                            j.extract(e, out)


def fix_res(res, framework_attrs):
    """The text fixes that let aapt v1 and API 29's framework take a library's res (on a copy)."""
    for d in os.listdir(res):
        if any(int(q[1:]) > 29 for q in d.split('-')[1:] if re.fullmatch(r'v\d+', q)):
            shutil.rmtree(os.path.join(res, d))
    files = glob.glob(os.path.join(res, '*', '*.xml'))
    texts = {f: open(f, encoding='utf-8').read() for f in files}
    macros = {}
    for t in texts.values():
        macros.update(re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', t))
    missing = lambda m: m.group(1) not in framework_attrs
    for f, t in texts.items():
        t0 = t
        t = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', t)
        while '@macro/' in t:
            t = re.sub(r'@macro/([\w.]+)', lambda m: macros[m.group(1)], t)
        t = re.sub(r'<id name="([^"]+)"\s*(/>|>\s*</id>)', r'<item name="\1" type="id"/>', t)
        t = re.sub(r'<attr [^>]*name="android:[^>]*>',
                   lambda m: re.sub(r'\s+format="[^"]*"', '', m.group(0)), t)
        t = re.sub(r'\s+android:(\w+)="[^"]*"', lambda m: '' if missing(m) else m.group(0), t)
        t = re.sub(r'\s*<attr name="android:(\w+)"\s*/>', lambda m: '' if missing(m) else m.group(0), t)
        t = re.sub(r'\s*<item name="android:(\w+)">.*?</item>', lambda m: '' if missing(m) else m.group(0),
                   t, flags=re.S)
        if os.path.basename(os.path.dirname(f)).startswith(('layout', 'drawable')):
            t = t.replace('"@id/', '"@+id/')
        t = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>',
                   r'<item name="\1" type="dimen" format="fraction">\2</item>', t)
        if t != t0:
            open(f, 'w', encoding='utf-8').write(t)


def read_symbols(path):
    """R.txt -> {(type, name): value text}"""
    out = {}
    for line in open(path, encoding='utf-8'):
        p = line.split(None, 3)
        if len(p) == 4:
            out[(p[1], p[2])] = p[3].strip()
    return out


def write_r(package, names, merged, gen):
    """names: {(type, name): is_array} from the library's own R.txt."""
    by_type = {}
    for (typ, name), array in sorted(names.items()):
        value = merged.get((typ, name)) or merged.get((typ, name.replace('_android_lStar', '_lStar')))
        by_type.setdefault(typ, []).append(
            f'        public static final int[] {name} = {value or "{}"};' if array else
            f'        public static final int {name} = {value or "0"};')
    d = os.path.join(gen, *package.split('.'))
    os.makedirs(d, exist_ok=True)
    with open(os.path.join(d, 'R.java'), 'w', encoding='utf-8') as f:
        f.write(f'package {package};\n\n/** Resource ids of {package}, from aapt\'s merged R.txt. */\n'
                'public final class R {\n')
        for typ, fields in by_type.items():
            f.write(f'    public static final class {typ} {{\n' + '\n'.join(fields) + '\n    }\n')
        f.write('}\n')


def check_app_r(merged):
    """The hand-written app R.java must agree with the ids aapt gave (res/values/public.xml pins them)."""
    bad, typ = [], None
    for line in open('src/main/java/net/evviren/dictate/R.java', encoding='utf-8'):
        m = re.search(r'class (\w+)', line)
        if m:
            typ = m.group(1)
        m = re.search(r'int (\w+) = (0x[0-9a-fA-F]+)', line)
        if m and typ and int(merged.get((typ, m.group(1)), '-1'), 0) != int(m.group(2), 16):
            bad.append(f'{typ}.{m.group(1)} {m.group(2)} != {merged.get((typ, m.group(1)))}')
    if bad:
        sys.exit('R.java disagrees with aapt:\n  ' + '\n  '.join(bad))


def main():
    main_aars = sorted(glob.glob(f'{T}/aars/*.aar'))
    test_aars = [a for a in sorted(glob.glob(f'{T}/aars-test/*.aar'))
                 if not os.path.exists(f'{T}/aars/' + os.path.basename(a))]
    stamp = '\n'.join(main_aars + test_aars)
    stamp_file = f'{T}/classes/.aars'
    if not os.path.exists(stamp_file) or open(stamp_file).read() != stamp:
        for aar in main_aars:
            extract_classes(aar, f'{T}/classes')
        for aar in test_aars:
            extract_classes(aar, f'{T}/test-classes')
        os.makedirs(f'{T}/classes', exist_ok=True)
        open(stamp_file, 'w').write(stamp)

    dump = subprocess.run(['aapt', 'dump', 'resources', FRAMEWORK], check=True, capture_output=True, text=True)
    framework_attrs = set(re.findall(r' android:attr/(\w+):', dump.stdout))
    work, gen, syms = f'{T}/aar-res', f'{T}/generated-sources/r', f'{T}/aapt'
    for d in (work, gen, syms):
        shutil.rmtree(d, ignore_errors=True)
        os.makedirs(d)
    libs, res_dirs = {}, []
    for aar in main_aars:
        lib = os.path.join(work, os.path.basename(aar)[:-4])
        with zipfile.ZipFile(aar) as z:
            z.extractall(lib, [n for n in z.namelist() if n.startswith('res/') or n in ('R.txt', 'AndroidManifest.xml')])
        package = re.search(r'package="([^"]+)"', open(f'{lib}/AndroidManifest.xml', encoding='utf-8').read()).group(1)
        if os.path.exists(f'{lib}/R.txt'):
            symbols = read_symbols(f'{lib}/R.txt')
            libs.setdefault(package, {}).update((k, v.startswith('{')) for k, v in symbols.items())
        if os.path.isdir(f'{lib}/res'):
            fix_res(f'{lib}/res', framework_attrs)
            res_dirs += ['-S', f'{lib}/res']
    subprocess.run(['aapt', 'package', '-f', '--auto-add-overlay', '--no-version-vectors', '-M', MANIFEST,
                    '-I', FRAMEWORK, '-F', f'{T}/resources.ap_', '-J', syms, '--output-text-symbols', syms,
                    '--custom-package', PACKAGE, '-S', 'src/main/res'] + res_dirs, check=True)
    merged = read_symbols(f'{syms}/R.txt')
    check_app_r(merged)
    for package, names in libs.items():
        if names:
            write_r(package, names, merged, gen)

    os.makedirs(f'{T}/test-classes/com/android/tools', exist_ok=True)
    with open(f'{T}/test-classes/com/android/tools/test_config.properties', 'w') as f:
        f.write(f'android_merged_manifest={MANIFEST}\n'
                f'android_resource_apk={os.path.abspath(T)}/resources.ap_\n'
                f'android_custom_package={PACKAGE}\n')


main()
