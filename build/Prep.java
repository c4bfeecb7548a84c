// Build step that Maven runs (exec-maven-plugin, generate-sources) before compiling:
// 1. links the listed sources (build/sources.txt, build/test-sources.txt, plus -Dextra.sources / -Dextra.test.sources)
//    into <build dir>/src-farm, the folders Kotlin and javac compile;
// 2. unpacks the AARs that Maven resolved: classes into classes/ (test-only AARs into test-classes/), res/ for aapt;
// 3. links src/main/res with the AARs' res by Debian's aapt 1 into resources.ap_ and R.java, and writes the
//    libraries' R classes from their R.txt with the ids aapt gave, plus the same R for the project's other packages;
// 4. writes com.lanrolor.holosens.op.BuildConfig from the name=type:value arguments;
// 5. writes Robolectric's com/android/tools/test_config.properties.
// Usage: java Prep.java <repo> <build dir> <framework-res.apk> extra=<paths> extraTest=<paths> name=type:value...
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Every step shares the static root (the repository) and out (the build directory), which main
 * sets first. All other methods resolve their paths against these two.
 */
public class Prep {
    /**
     * Package of the generated BuildConfig, of the fallback manifest and of aapt's own R.java.
     * writeLibraryR skips this package and copies its R to OWN_R.
     */
    static final String APP = "com.lanrolor.holosens.op";
    /**
     * Each of these packages receives an exact copy of the app's R with only the package line
     * changed.
     */
    static final String[] OWN_R = {"core.widget", "core.upgrade", "core.serve"};
    /**
     * A listed entry must equal one of these or sit under one; the matching root is then stripped.
     * For example, src/main/java/a/B.kt links as src-farm/main/a/B.kt.
     */
    static final String[] SOURCE_ROOTS = {"src/main/java", "src/test/java", "stubs/java", "stubs/server"};
    static Path root, out;

    /**
     * a[3] and a[4] are cut by prefix length without checking that prefix. Every argument from
     * a[5] on is a BuildConfig field.
     */
    public static void main(String[] a) throws Exception {
        root = Paths.get(a[0]).toAbsolutePath();
        out = Paths.get(a[1]).toAbsolutePath();
        String framework = a[2];
        farm("main", lines(root.resolve("build/sources.txt")), a[3].substring("extra=".length()));
        farm("test", lines(root.resolve("build/test-sources.txt")), a[4].substring("extraTest=".length()));
        List<String> main = classpath("aar-main.txt"), test = classpath("aar-test.txt");
        // An AAR on both lists is unpacked only into classes, so test-classes receives only
        // test-only AARs.
        test.removeAll(main);
        List<Path> res = new ArrayList<>();
        Map<String, List<Path>> rTxt = new TreeMap<>();
        for (String aar : main) unpack(Paths.get(aar), out.resolve("classes"), res, rTxt);
        // Null collectors make unpack stop after copying classes, so test AARs add no res and no
        // R.
        for (String aar : test) unpack(Paths.get(aar), out.resolve("test-classes"), null, null);
        Path manifest = root.resolve("src/main/AndroidManifest.xml");
        Path gen = out.resolve("generated-sources/r");
        // Cleared each run, so an R class from a library no longer resolved does not remain.
        deleteTree(gen);
        Files.createDirectories(gen);
        if (!Files.exists(manifest)) {
            manifest = out.resolve("AndroidManifest.xml");
            // The fallback manifest carries only the package attribute, which aapt needs for
            // R.java.
            Files.writeString(manifest, "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"" + APP + "\"/>\n");
        }
        // -m with -J writes R.java under package folders in gen. --output-text-symbols writes
        // out/R.txt, which writeLibraryR reads. -I supplies the framework's android: resources.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
                "-M", manifest.toString(), "-I", framework, "-J", gen.toString(), "-F", out.resolve("resources.ap_").toString(),
                "--output-text-symbols", out.toString()));
        Path ownRes = root.resolve("src/main/res"), assets = root.resolve("src/main/assets");
        // The project's res comes before every AAR's res, and --auto-add-overlay lets resources
        // that exist only in a later directory be added.
        if (Files.isDirectory(ownRes)) cmd.addAll(List.of("-S", ownRes.toString()));
        for (Path r : res) cmd.addAll(List.of("-S", r.toString()));
        if (Files.isDirectory(assets)) cmd.addAll(List.of("-A", assets.toString()));
        // A failing aapt stops the build here, because everything below needs its R.txt and
        // R.java.
        run(cmd);
        writeLibraryR(rTxt, gen);
        // With no field arguments the range is empty, and BuildConfig holds only its fixed
        // constants.
        writeBuildConfig(Arrays.copyOfRange(a, 5, a.length));
        Path config = out.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        // Points Robolectric at the resources.ap_ that aapt just wrote and at the manifest used,
        // which may be the generated fallback.
        Files.writeString(config, "android_resource_apk=" + out.resolve("resources.ap_") + "\nandroid_merged_manifest=" + manifest
                + "\nandroid_custom_package=" + APP + "\n");
    }

    /**
     * A missing file gives an empty list. Entries are trimmed, and blank lines and lines starting
     * with # are dropped.
     */
    static List<String> lines(Path p) throws IOException {
        if (!Files.exists(p)) return new ArrayList<>();
        return Files.readAllLines(p).stream().map(String::trim).filter(s -> !s.isEmpty() && !s.startsWith("#")).collect(Collectors.toList());
    }

    static void farm(String kind, List<String> listed, String extra) throws IOException {
        // Extra paths are comma separated, and empty pieces are skipped: "a, ,b" adds a and b.
        for (String e : extra.split(",")) if (!e.isBlank()) listed.add(e.trim());
        Path dir = out.resolve("src-farm").resolve(kind);
        // The kind folder is rebuilt from scratch each run, so sources removed from the lists
        // disappear.
        deleteTree(dir);
        Files.createDirectories(dir);
        for (String entry : listed) {
            // Trailing slashes are removed, so "src/main/java/" matches its root.
            String rel = entry.replaceAll("/+$", "");
            String sourceRoot = Arrays.stream(SOURCE_ROOTS).filter(r -> rel.equals(r) || rel.startsWith(r + "/")).findFirst()
                    .orElseThrow(() -> new IllegalArgumentException("not under a source root: " + rel));
            Path base = root.resolve(sourceRoot), from = root.resolve(rel);
            if (!Files.exists(from)) throw new FileNotFoundException(from.toString());
            try (Stream<Path> files = Files.walk(from)) {
                // Walking a single file yields that file, so an entry may name one source or a
                // folder. Only .kt and .java files are linked.
                for (Path f : files.filter(f -> f.toString().endsWith(".kt") || f.toString().endsWith(".java")).collect(Collectors.toList())) {
                    Path link = dir.resolve(base.relativize(f).toString());
                    // When entries overlap, the first link for a path wins and later ones are
                    // skipped. NOFOLLOW_LINKS also sees a link whose target is gone.
                    if (Files.exists(link, LinkOption.NOFOLLOW_LINKS)) continue;
                    Files.createDirectories(link.getParent());
                    // root is absolute, so f is too, and the link works from any directory.
                    Files.createSymbolicLink(link, f);
                }
            }
        }
    }

    static List<String> classpath(String name) throws IOException {
        Path p = out.resolve(name);
        if (!Files.exists(p)) return new ArrayList<>();
        // Entries are separated by the platform path separator, for example ':' on Unix. A missing
        // file gives an empty list.
        return Arrays.stream(Files.readString(p).trim().split(File.pathSeparator)).filter(s -> !s.isBlank()).collect(Collectors.toList());
    }

    /** Unpacks one AAR once; copies its classes (and libs/*.jar) into {@code classes}; collects res/ and R.txt for main AARs. */
    static void unpack(Path aar, Path classes, List<Path> res, Map<String, List<Path>> rTxt) throws IOException {
        String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
        // .unpacked is written only after a full unzip, so an interrupted unpack is deleted and
        // redone on the next run.
        Path dir = out.resolve("aars").resolve(name), done = dir.resolve(".unpacked");
        if (!Files.exists(done)) {
            deleteTree(dir);
            unzip(aar, dir, true);
            Files.writeString(done, "");
        }
        // A marker per destination folder means an AAR's jars are copied into classes or
        // test-classes once. Deleting the folder forces a new copy.
        Path copied = classes.resolve("META-INF/aar-" + name);
        if (!Files.exists(copied)) {
            Path jar = dir.resolve("classes.jar");
            if (Files.exists(jar)) unzip(jar, classes, false);
            Path libs = dir.resolve("libs");
            if (Files.isDirectory(libs)) try (Stream<Path> s = Files.list(libs)) {
                for (Path l : s.filter(l -> l.toString().endsWith(".jar")).collect(Collectors.toList())) unzip(l, classes, false);
            }
            Files.createDirectories(copied.getParent());
            Files.writeString(copied, "");
        }
        if (res == null) return;
        Path r = dir.resolve("res-aapt1");
        // A res-aapt1 folder with no entries is not passed to aapt.
        if (Files.isDirectory(r)) try (Stream<Path> s = Files.list(r)) { if (s.findAny().isPresent()) res.add(r); }
        // The package comes from the first package="..." in the AAR's manifest. AARs sharing a
        // package pool their R.txt files under one key.
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
        if (m.find() && Files.exists(dir.resolve("R.txt"))) rTxt.computeIfAbsent(m.group(1), k -> new ArrayList<>()).add(dir.resolve("R.txt"));
    }

    /** Unzips; for an AAR also writes res-aapt1/, its res/ rewritten into forms that aapt 1 reads. */
    static void unzip(Path zip, Path to, boolean aar) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                String n = e.getName();
                // Folder entries are skipped because each file creates its own parents. For jars,
                // signature entries and MANIFEST.MF are not copied into the shared classes folder.
                if (e.isDirectory() || (!aar && (n.endsWith(".SF") || n.endsWith(".RSA") || n.endsWith("MANIFEST.MF")))) continue;
                Path target = to.resolve(n).normalize();
                // An entry whose normalized path leaves the target folder, such as ../x, is
                // skipped.
                if (!target.startsWith(to)) continue;
                Files.createDirectories(target.getParent());
                byte[] bytes = in.readAllBytes();
                Files.write(target, bytes);
                if (aar && n.startsWith("res/")) {
                    // substring(4) drops "res/". Each resource is written twice: as-is under res/
                    // and, for XML, rewritten under res-aapt1.
                    Path rewritten = to.resolve("res-aapt1").resolve(n.substring(4));
                    Files.createDirectories(rewritten.getParent());
                    Files.write(rewritten, n.endsWith(".xml") ? rewrite(n, new String(bytes, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8) : bytes);
                }
            }
        }
    }

    static String rewrite(String name, String xml) {
        if (name.startsWith("res/values")) {
            xml = xml.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
            xml = xml.replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1")
                    .replaceAll("<attr format=\"[^\"]*\"\\s+(name=\"android:[^\"]+\")", "<attr $1");
        }
        if (name.startsWith("res/layout")) xml = xml.replace("\"@id/", "\"@+id/");
        return xml;
    }

    static void run(List<String> cmd) throws IOException, InterruptedException {
        // Output is merged and read to the end before waitFor, and it is printed only when aapt
        // exits with a non-zero code.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String text = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) {
            System.err.println(text);
            throw new IllegalStateException("aapt failed");
        }
    }

    /** Each library's R holds the symbols of its own R.txt with the values that aapt gave the app (R.txt beside resources.ap_). */
    static void writeLibraryR(Map<String, List<Path>> rTxt, Path gen) throws IOException {
        Map<String, String[]> app = new HashMap<>();
        for (String l : Files.readAllLines(out.resolve("R.txt"))) {
            // An R.txt line splits into at most 4 parts. For example, "int[] styleable Foo { 0x1,
            // 0x2 }" keeps "{ 0x1, 0x2 }" whole as p[3]. The map is keyed by "type name".
            String[] p = l.split(" ", 4);
            if (p.length == 4) app.put(p[1] + " " + p[2], p);
        }
        for (Map.Entry<String, List<Path>> lib : rTxt.entrySet()) {
            if (lib.getKey().equals(APP)) continue;
            Map<String, Set<String>> byType = new TreeMap<>();
            for (Path f : lib.getValue()) for (String l : Files.readAllLines(f)) {
                String[] p = l.split(" ", 4);
                // Only symbols that aapt also assigned for the app are kept, taken as a union over
                // the package's R.txt files. The TreeMap and TreeSet sort them.
                if (p.length == 4 && app.containsKey(p[1] + " " + p[2])) byType.computeIfAbsent(p[1], k -> new TreeSet<>()).add(p[2]);
            }
            StringBuilder s = new StringBuilder("package " + lib.getKey() + ";\n\npublic final class R {\n");
            for (Map.Entry<String, Set<String>> t : byType.entrySet()) {
                s.append("  public static final class ").append(t.getKey()).append(" {\n");
                for (String n : t.getValue()) {
                    String[] p = app.get(t.getKey() + " " + n);
                    // The Java type and the value come from the app's line, so each library id
                    // equals the app's id.
                    s.append("    public static final ").append(p[0]).append(' ').append(n).append(" = ").append(p[3]).append(";\n");
                }
                s.append("  }\n");
            }
            writeJava(gen, lib.getKey(), "R", s.append("}\n").toString());
        }
        // Requires aapt to have written R.java under APP, which the manifest's package decides.
        String appR = Files.readString(gen.resolve(APP.replace('.', '/') + "/R.java"));
        for (String own : OWN_R) writeJava(gen, own, "R", appR.replace("package " + APP + ";", "package " + own + ";"));
    }

    static void writeBuildConfig(String[] fields) throws IOException {
        StringBuilder s = new StringBuilder("package " + APP + ";\n\n// Generated by build/Prep.java from pom.xml's properties.\n"
                + "public final class BuildConfig {\n  public static final boolean DEBUG = true;\n"
                + "  public static final String APPLICATION_ID = \"" + APP + "\";\n  public static final String BUILD_TYPE = \"debug\";\n");
        for (String f : fields) {
            // Each field needs '=' before the first ':', or substring throws. Only the first colon
            // splits, so "K=String:a:b" yields the value "a:b".
            String name = f.substring(0, f.indexOf('=')), type = f.substring(f.indexOf('=') + 1, f.indexOf(':')), value = f.substring(f.indexOf(':') + 1);
            // Only String values are quoted and escaped; any other type's value is inserted as
            // written, such as 8080 for int.
            if (type.equals("String")) value = "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
            s.append("  public static final ").append(type).append(' ').append(name).append(" = ").append(value).append(";\n");
        }
        writeJava(out.resolve("generated-sources/buildconfig"), APP, "BuildConfig", s.append("}\n").toString());
    }

    static void writeJava(Path gen, String pkg, String cls, String text) throws IOException {
        Path f = gen.resolve(pkg.replace('.', '/')).resolve(cls + ".java");
        Files.createDirectories(f.getParent());
        Files.writeString(f, text);
    }

    static void deleteTree(Path p) throws IOException {
        // NOFOLLOW_LINKS lets a dangling link still count as present.
        if (!Files.exists(p, LinkOption.NOFOLLOW_LINKS)) return;
        try (Stream<Path> s = Files.walk(p)) {
            // Reverse order deletes children before their parents. walk does not follow links, so
            // src-farm links are removed without touching their sources.
            for (Path f : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(f);
        }
    }
}
