import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Build helper, run by antrun in generate-sources. Maven puts no AAR on a class path, so this
 * unpacks each AAR that dependency:copy-dependencies left under target/aars/&lt;scope&gt;: its
 * classes.jar (and libs/*.jar) into target/classes, or target/test-classes for test-scoped ones,
 * and its res/ for aapt. Then it runs aapt once for the app and the libraries' R classes, and
 * writes the test_config.properties that tells Robolectric where the manifest and resources are.
 *
 * Args: project base dir, build dir, framework-res.apk.
 */
public class AarUnpack {
    /** AARs whose res/ needs a library that is left out (ucrop's styles extend appcompat's). */
    private static final String[] SKIP_RES = {"com.yalantis.ucrop"};

    /**
     * File.listFiles gives no fixed order, so the order of the library -S directories can differ
     * between runs. A failing aapt run throws, which stops the build before the properties file is
     * written.
     */
    public static void main(String[] args) throws Exception {
        File base = new File(args[0]);
        File target = new File(args[1]);
        String frameworkRes = args[2];
        File classes = new File(target, "classes");
        File testClasses = new File(target, "test-classes");
        File resRoot = new File(target, "aar-res");
        // -f lets aapt overwrite existing output, and -m writes the R sources into package
        // directories under the -J directory. The app's own res is added first, before any library
        // res.
        List<String> aapt = new ArrayList<>();
        aapt.add("aapt");
        aapt.add("package");
        aapt.add("-f");
        aapt.add("-m");
        aapt.add("--auto-add-overlay");
        aapt.add("-M");
        aapt.add(new File(base, "src/main/AndroidManifest.xml").getAbsolutePath());
        aapt.add("-S");
        aapt.add(new File(base, "src/main/res").getAbsolutePath());
        StringBuilder packages = new StringBuilder();
        // This is null when target/aars does not exist, and then only the app's own resources and
        // assets are packaged.
        File[] scopes = new File(target, "aars").listFiles();
        if (scopes != null) {
            for (File scope : scopes) {
                File[] aars = scope.listFiles();
                if (aars == null) {
                    continue;
                }
                // Only a directory named exactly "test" counts as the test scope; any other scope
                // name is treated as main code.
                boolean test = scope.getName().equals("test");
                for (File aar : aars) {
                    if (!aar.getName().endsWith(".aar")) {
                        continue;
                    }
                    // Strips the ".aar" suffix, for example "foo-1.0.aar" becomes "foo-1.0". That
                    // name is both the extraction directory and the string that skipRes checks by
                    // prefix.
                    String name = aar.getName().substring(0, aar.getName().length() - 4);
                    File out = new File(resRoot, name);
                    unzip(aar, out);
                    // Classes from test-scoped AARs go only to test-classes, so they stay off the
                    // main class path.
                    File into = test ? testClasses : classes;
                    File jar = new File(out, "classes.jar");
                    if (jar.isFile()) {
                        unzipJar(jar, into);
                    }
                    File[] libs = new File(out, "libs").listFiles();
                    if (libs != null) {
                        for (File lib : libs) {
                            if (lib.getName().endsWith(".jar")) {
                                unzipJar(lib, into);
                            }
                        }
                    }
                    File res = new File(out, "res");
                    String[] entries = res.list();
                    // Test AARs, AARs whose res is missing or empty, and skip-listed AARs still
                    // have their classes copied but add no -S directory and no package.
                    if (test || entries == null || entries.length == 0 || skipRes(name)) {
                        continue;
                    }
                    aapt.add("-S");
                    aapt.add(res.getAbsolutePath());
                    // Each collected package is passed to --extra-packages, so aapt also writes an
                    // R class under that package. A manifest with no package attribute contributes
                    // its res only.
                    String pkg = manifestPackage(new File(out, "AndroidManifest.xml"));
                    if (pkg != null) {
                        // Colon-joined with no leading separator, for example "a.b" and then "c.d"
                        // give "a.b:c.d".
                        packages.append(packages.length() == 0 ? "" : ":").append(pkg);
                    }
                }
            }
        }
        File assets = new File(base, "src/main/assets");
        if (assets.isDirectory()) {
            aapt.add("-A");
            aapt.add(assets.getAbsolutePath());
        }
        File gen = new File(target, "generated-sources/r");
        gen.mkdirs();
        // The packaged resources written by -F; the properties file below points Robolectric at
        // this path.
        File apk = new File(target, "resources.ap_");
        aapt.add("-I");
        aapt.add(frameworkRes);
        aapt.add("-J");
        aapt.add(gen.getAbsolutePath());
        aapt.add("-F");
        aapt.add(apk.getAbsolutePath());
        if (packages.length() > 0) {
            aapt.add("--extra-packages");
            aapt.add(packages.toString());
        }
        // inheritIO sends aapt's output to the build log. waitFor blocks until aapt exits.
        Process p = new ProcessBuilder(aapt).inheritIO().start();
        if (p.waitFor() != 0) {
            throw new IllegalStateException("aapt failed: " + aapt);
        }
        // The tree holds its own Manifest class for the custom permission; aapt's copy would clash.
        new File(gen, "com/meltara/app/morning/Manifest.java").delete();
        // Written under test-classes so that the file is found on the test class path at
        // com/android/tools/test_config.properties.
        File config = new File(testClasses, "com/android/tools/test_config.properties");
        config.getParentFile().mkdirs();
        String props = "android_merged_manifest=" + new File(base, "src/main/AndroidManifest.xml").getAbsolutePath()
                + "\nandroid_resource_apk=" + apk.getAbsolutePath() + "\n";
        Files.write(config.toPath(), props.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Matches by prefix, so any AAR name that starts with a listed entry, including version
     * suffixes, is skipped.
     */
    private static boolean skipRes(String name) {
        for (String s : SKIP_RES) {
            if (name.startsWith(s)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null when the file is missing or has no package="..." attribute. Only the first
     * match in the text is used, and whitespace around "=" is allowed.
     */
    private static String manifestPackage(File manifest) throws IOException {
        if (!manifest.isFile()) {
            return null;
        }
        String text = new String(Files.readAllBytes(manifest.toPath()), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("package\\s*=\\s*\"([^\"]+)\"").matcher(text);
        return m.find() ? m.group(1) : null;
    }

    /**
     * Extracts every entry, creating parent directories even when the archive has no directory
     * entry for them. Existing files with the same path are overwritten.
     */
    private static void unzip(File zip, File dir) throws IOException {
        try (ZipFile z = new ZipFile(zip)) {
            Enumeration<? extends ZipEntry> e = z.entries();
            while (e.hasMoreElements()) {
                ZipEntry entry = e.nextElement();
                File f = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    f.mkdirs();
                    continue;
                }
                f.getParentFile().mkdirs();
                try (InputStream in = z.getInputStream(entry); OutputStream out = new FileOutputStream(f)) {
                    in.transferTo(out);
                }
            }
        }
    }

    /** Unpacks the class files of a jar, leaving out its manifest and signatures. */
    private static void unzipJar(File jar, File dir) throws IOException {
        // transferTo copies only the current entry, because ZipInputStream reports end of stream
        // at each entry's end. A later jar's class overwrites an earlier one with the same path.
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(jar.toPath()))) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                if (entry.isDirectory() || entry.getName().startsWith("META-INF/")) {
                    continue;
                }
                File f = new File(dir, entry.getName());
                f.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(f)) {
                    in.transferTo(out);
                }
            }
        }
    }
}
