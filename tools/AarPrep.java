// Build step run by pom.xml (exec, generate-sources): unpacks the AndroidX/Material AARs, fixes their res for
// Debian's aapt v1, puts their classes on the class path, links all res with aapt into R and a resource apk,
// writes one R.java per library package, and the config Robolectric reads.
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

public class AarPrep {
    static Map<String, String> arg = new HashMap<>();

    public static void main(String[] args) throws Exception {
        for (String a : args) { int i = a.indexOf('='); arg.put(a.substring(0, i), a.substring(i + 1)); }
        Path work = Paths.get(arg.get("work"));
        Path classes = Paths.get(arg.get("classes")), testClasses = Paths.get(arg.get("testClasses"));
        Path rOut = Paths.get(arg.get("rOut"));
        // The unpacked AARs and the generated R sources from an earlier run are removed first, so
        // an R.java or class tree of a library dropped since then is not left behind.
        deleteTree(work.resolve("aars"));
        deleteTree(rOut);
        Files.createDirectories(rOut);
        List<Path> resDirs = new ArrayList<>();
        Map<String, Path> libRtxt = new TreeMap<>();
        // list returns the AARs sorted by path, so unpacking and the order of the library -S
        // folders given to aapt are the same on every run.
        for (Path aar : list(Paths.get(arg.get("aarDir")))) {
            Path dir = work.resolve("aars").resolve(aar.getFileName().toString().replaceAll("\\.aar$", ""));
            unzip(aar, dir);
            extractJars(dir, classes, true);
            Path res = dir.resolve("res");
            if (Files.isDirectory(res)) { fixRes(res); resDirs.add(res); }
            Path rtxt = dir.resolve("R.txt"), man = dir.resolve("AndroidManifest.xml");
            // A library's R.txt is kept under the package named in its manifest; if two AARs
            // declare the same package, the later one in sorted order replaces the earlier.
            if (Files.exists(rtxt) && Files.exists(man)) {
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(read(man));
                if (m.find()) libRtxt.put(m.group(1), rtxt);
            }
        }
        // Test AARs only add classes to testClasses, with .kotlin_module files skipped; their res
        // and R.txt are not used.
        for (Path aar : list(Paths.get(arg.get("testAarDir")))) {
            Path dir = work.resolve("aars").resolve("test-" + aar.getFileName().toString().replaceAll("\\.aar$", ""));
            unzip(aar, dir);
            extractJars(dir, testClasses, false);
        }
        // manifest with <uses-sdk>
        String manifest = read(Paths.get(arg.get("manifest")));
        // The uses-sdk element is inserted straight after the opening manifest tag, and only when
        // the manifest has none.
        if (!manifest.contains("<uses-sdk"))
            manifest = manifest.replaceFirst("(<manifest[^>]*>)", "$1\n    <uses-sdk android:minSdkVersion=\"" + arg.get("minSdk")
                    + "\" android:targetSdkVersion=\"" + arg.get("targetSdk") + "\" />");
        Path man = work.resolve("AndroidManifest.xml");
        Files.write(man, manifest.getBytes(StandardCharsets.UTF_8));
        Path apk = work.resolve("resources.ap_");
        // -m makes aapt put R.java into package folders under rOut; --output-text-symbols writes
        // the merged R.txt into work, and main reads it next.
        List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
                "-M", man.toString(), "-I", arg.get("framework"), "-S", arg.get("res")));
        // The app's own res folder goes first, then each library res folder that fixRes has
        // already rewritten.
        for (Path r : resDirs) { cmd.add("-S"); cmd.add(r.toString()); }
        if (Files.isDirectory(Paths.get(arg.get("assets")))) { cmd.add("-A"); cmd.add(arg.get("assets")); }
        cmd.addAll(Arrays.asList("--output-text-symbols", work.toString(), "-J", rOut.toString(), "-F", apk.toString()));
        // inheritIO sends aapt's output to the build log; a non-zero exit stops the build before
        // any R or config is written.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new RuntimeException("aapt failed");
        // one R per library package, with the app's final ids
        Map<String, String> ids = new HashMap<>();
        for (String line : Files.readAllLines(work.resolve("R.txt"))) {
            // An R.txt line is type, class, name and value, so "int id toolbar 0x7f0a0001" gives
            // key "id toolbar" and value "0x7f0a0001"; the limit of 4 keeps a styleable array such
            // as "{ 0x1, 0x2 }" whole in the last field.
            String[] f = line.split(" ", 4);
            ids.put(f[1] + " " + f[2], f[3]);
        }
        for (Map.Entry<String, Path> e : libRtxt.entrySet()) writeR(e.getKey(), e.getValue(), ids, rOut);
        Path cfg = testClasses.resolve("com/android/tools/test_config.properties");
        Files.createDirectories(cfg.getParent());
        Files.write(cfg, ("android_merged_manifest=" + man + "\nandroid_resource_apk=" + apk
                + "\nandroid_custom_package=" + arg.get("package") + "\n").getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Builds a library's R from its own R.txt, but keeps only symbols the app's merged R.txt also
     * has and takes each value from there, so library code sees the same ids as the app.
     */
    static void writeR(String pkg, Path rtxt, Map<String, String> ids, Path rOut) throws IOException {
        Map<String, StringBuilder> types = new TreeMap<>();
        for (String line : Files.readAllLines(rtxt)) {
            String[] f = line.split(" ", 4);
            // Lines with fewer than four fields are skipped.
            if (f.length < 4) continue;
            String value = ids.get(f[1] + " " + f[2]);
            if (value == null) continue;
            boolean array = f[0].equals("int[]");
            types.computeIfAbsent(f[1], k -> new StringBuilder()).append("    public static final ").append(f[0]).append(' ').append(f[2])
                    .append(" = ").append(array ? value.replace("{", "{ ").replace("}", " }") : value).append(";\n");
        }
        StringBuilder sb = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        // The TreeMap orders the nested classes by resource type name.
        for (Map.Entry<String, StringBuilder> t : types.entrySet())
            sb.append("  public static final class ").append(t.getKey()).append(" {\n").append(t.getValue()).append("  }\n");
        sb.append("}\n");
        // com.example.lib gives rOut/com/example/lib/R.java.
        Path out = rOut.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(out.getParent());
        Files.write(out, sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    // Debian's aapt v1 rejects some aapt2-era syntax
    static void fixRes(Path res) throws IOException {
        for (Path d : list(res)) {
            Matcher v = Pattern.compile("-v(\\d+)").matcher(d.getFileName().toString());
            // The number after the first "-v" decides: values-v31 and drawable-v30 are deleted
            // whole, values-v21 is kept.
            if (v.find() && Integer.parseInt(v.group(1)) >= 30) { deleteTree(d); continue; }
            // Only values folders get the value rewrites; every other folder gets the id rewrite.
            boolean values = d.getFileName().toString().startsWith("values");
            for (Path f : list(d)) {
                if (!f.toString().endsWith(".xml")) continue;
                String s = read(f), t = s;
                if (values) {
                    // Both the self-closing and the empty-pair form of an id declaration become a
                    // generic item of type id.
                    t = t.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                    t = t.replaceAll("<id name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>");
                    // The format attribute is dropped from any android: attr declaration, whether
                    // it comes before or after the name.
                    t = t.replaceAll("<attr format=\"[^\"]*\" name=\"android:", "<attr name=\"android:").replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1");
                    // A dimen whose text ends in %, such as 50%, is turned into an item of type
                    // dimen.
                    t = t.replaceAll("<dimen name=\"([^\"]+)\">([^<]*%)</dimen>", "<item type=\"dimen\" name=\"$1\">$2</item>");
                } else {
                    // Every "@id/ reference becomes "@+id/, so an id that is only referenced in a
                    // layout is still created.
                    t = t.replace("\"@id/", "\"@+id/");
                }
                // A file is written back only when a rewrite changed it.
                if (!t.equals(s)) Files.write(f, t.getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    /**
     * Copies classes.jar and every jar under libs into out; a later jar overwrites a same-named
     * entry from an earlier one.
     */
    static void extractJars(Path dir, Path out, boolean kotlinModules) throws IOException {
        List<Path> jars = new ArrayList<>();
        if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
        if (Files.isDirectory(dir.resolve("libs"))) for (Path j : list(dir.resolve("libs"))) if (j.toString().endsWith(".jar")) jars.add(j);
        for (Path j : jars)
            try (ZipInputStream z = new ZipInputStream(new FileInputStream(j.toFile()))) {
                for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
                    String n = e.getName();
                    // Within META-INF, only service registrations and, when kotlinModules is set,
                    // .kotlin_module files are kept; everything else there is skipped.
                    if (e.isDirectory() || (n.startsWith("META-INF/") && !n.startsWith("META-INF/services/")
                            && !(kotlinModules && n.endsWith(".kotlin_module")))) continue;
                    Path t = out.resolve(n);
                    Files.createDirectories(t.getParent());
                    Files.copy(z, t, StandardCopyOption.REPLACE_EXISTING);
                }
            }
    }

    static void unzip(Path zip, Path dir) throws IOException {
        try (ZipInputStream z = new ZipInputStream(new FileInputStream(zip.toFile()))) {
            for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
                // The entry name is resolved and normalized against dir before its parent folders
                // are created.
                Path t = dir.resolve(e.getName()).normalize();
                if (e.isDirectory()) { Files.createDirectories(t); continue; }
                Files.createDirectories(t.getParent());
                Files.copy(z, t, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static List<Path> list(Path d) throws IOException {
        // A missing path or a plain file gives an empty list, so absent libs, res or AAR folders
        // are simply skipped.
        if (!Files.isDirectory(d)) return Collections.emptyList();
        try (Stream<Path> s = Files.list(d)) { return s.sorted().collect(Collectors.toList()); }
    }

    static String read(Path f) throws IOException { return new String(Files.readAllBytes(f), StandardCharsets.UTF_8); }

    static void deleteTree(Path d) throws IOException {
        if (!Files.exists(d)) return;
        // Paths are deleted in reverse sorted order, so children go before their parents; a
        // missing path is a no-op.
        try (Stream<Path> s = Files.walk(d)) { for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p); }
    }
}
