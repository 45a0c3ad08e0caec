#!/usr/bin/env python3
"""Android preparation run by the Maven build (android/pom.xml), in place of the Android Gradle plugin.

  prepare.py <module target dir> <app src/main dir>

1. Each AAR's classes.jar (and libs/*.jar) goes into target/classes (main AARs) or target/test-classes (test AARs).
2. The manifest's ${applicationId} is filled in (target/AndroidManifest.xml, the "merged" manifest).
3. aapt 1 packages the app's res/ with every AAR's res/ into target/resources.ap_ and writes the R classes of the
   library packages into target/generated-sources/r. The app's own R.java is committed, so aapt's copy is dropped.
   The AAR resources get the three edits aapt 1 needs (<id name/> form, no -v30+ folders, no android:lStar).
4. target/test-classes/com/android/tools/test_config.properties tells Robolectric where the manifest and apk are.
"""
import os, re, shutil, subprocess, sys, zipfile

APP_PACKAGE = "com.draronex.customerapp"
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"

target, app_src = os.path.abspath(sys.argv[1]), os.path.abspath(sys.argv[2])


def aars(folder):
    path = os.path.join(target, "aar", folder)
    return {f: os.path.join(path, f) for f in sorted(os.listdir(path)) if f.endswith(".aar")}


def extract_classes(aar, out):
    with zipfile.ZipFile(aar) as z:
        for name in z.namelist():
            if name == "classes.jar" or (name.startswith("libs/") and name.endswith(".jar")):
                with z.open(name) as jar_file, zipfile.ZipFile(jar_file) as jar:
                    for entry in jar.namelist():
                        # A class already there stays: lifecycle-viewmodel-android 2.8.7 (extracted first) keeps its
                        # ViewModelKt over the older copy in lifecycle-viewmodel-ktx 2.6.2.
                        if os.path.exists(os.path.join(out, entry)):
                            continue
                        if not re.search(r"^META-INF/(MANIFEST\.MF|.*\.(SF|RSA|DSA))$", entry):
                            jar.extract(entry, out)


def copy_res(aar, out):
    """Copies the AAR's res/ to out with aapt 1's edits; returns the AAR's package, or None without resources."""
    with zipfile.ZipFile(aar) as z:
        package = re.search(r'package="([^"]+)"', z.read("AndroidManifest.xml").decode()).group(1)
        names = [n for n in z.namelist() if n.startswith("res/") and not n.endswith("/")]
        for name in names:
            folder = name.split("/")[1]
            level = re.search(r"-v(\d+)(-|$)", folder)
            if level and int(level.group(1)) >= 30:
                continue
            data = z.read(name)
            if folder.startswith("values"):
                text = data.decode()
                text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
                text = "\n".join(l for l in text.split("\n") if '<attr name="android:lStar"/>' not in l)
                data = text.encode()
            dest = os.path.join(out, name)
            os.makedirs(os.path.dirname(dest), exist_ok=True)
            with open(dest, "wb") as f:
                f.write(data)
    return package if names else None


apk = os.path.join(target, "resources.ap_")
inputs = [os.path.join(app_src, "AndroidManifest.xml"), os.path.join(target, "aar")] + \
    [os.path.join(d, f) for d, _, fs in os.walk(os.path.join(app_src, "res")) for f in fs]
if os.path.exists(apk) and os.path.getmtime(apk) > max(os.path.getmtime(i) for i in inputs):
    sys.exit(0)  # up to date

main, every = aars("main"), aars("all")
for name, aar in every.items():
    extract_classes(aar, os.path.join(target, "classes" if name in main else "test-classes"))

with open(os.path.join(app_src, "AndroidManifest.xml")) as f:
    manifest = f.read().replace("${applicationId}", APP_PACKAGE)
manifest_path = os.path.join(target, "AndroidManifest.xml")
with open(manifest_path, "w") as f:
    f.write(manifest)

res_root = os.path.join(target, "aar-res")
shutil.rmtree(res_root, ignore_errors=True)
packages, res_dirs = [], []
for name, aar in main.items():
    out = os.path.join(res_root, name[:-4])
    package = copy_res(aar, out)
    if package:
        res_dirs += ["-S", os.path.join(out, "res")]
        if package not in packages:
            packages.append(package)

gen = os.path.join(target, "generated-sources", "r")
shutil.rmtree(gen, ignore_errors=True)
os.makedirs(gen)
subprocess.run(["aapt", "package", "-f", "-m", "-J", gen, "-M", manifest_path, "-S", os.path.join(app_src, "res")]
               + res_dirs + ["--auto-add-overlay", "-I", FRAMEWORK, "--extra-packages", ":".join(packages),
                             "-F", apk], check=True)
os.remove(os.path.join(gen, *APP_PACKAGE.split("."), "R.java"))

config_dir = os.path.join(target, "test-classes", "com", "android", "tools")
os.makedirs(config_dir, exist_ok=True)
with open(os.path.join(config_dir, "test_config.properties"), "w") as f:
    f.write(f"android_merged_manifest={manifest_path}\nandroid_resource_apk={apk}\n"
            f"android_custom_package={APP_PACKAGE}\n")
