/*
 * AndroidResLink: links an app's res/ together with the res/ of its AAR
 * dependencies using Debian's aapt (v1) and the API 29 framework-res.apk,
 * for Robolectric (binary resources mode) under Maven.
 *
 * Run as a single-file Java program (Java 11+), e.g. from exec-maven-plugin:
 *   java tools/AndroidResLink.java --aar-dir target/aar --manifest src/main/AndroidManifest.xml ...
 *
 * Steps:
 *  1. unpack every *.aar of --aar-dir (classes.jar, libs/*.jar, res/, R.txt, manifest)
 *  2. order the libraries so that dependents overlay their dependencies
 *     (from the .pom files copied beside the .aar files, if any)
 *  3. rewrite each library's res/ into what aapt v1 accepts (see normalise*)
 *  4. build framework-ext.apk: the public resources of the Android version in
 *     --android-all (e.g. android:lStar, @android:color/system_*) that the API 29
 *     framework-res.apk lacks, with their real ids and attr formats, so that
 *     aapt v1 can link libraries compiled against newer SDKs
 *  5. aapt package -> resources.ap_ + R.txt
 *  6. R.java for the app package (all symbols) and for every library package
 *     (the symbols of its R.txt), all with the final ids
 *  7. unzip the AAR classes (classes.jar, libs/*.jar) into --classes-out
 *  8. write com/android/tools/test_config.properties for Robolectric
 * (copied from the build recipe; --checked-in-src added: no R is written for a
 *  package whose R.java the sources already hold)
 */
import java.io.*;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.nio.file.attribute.FileTime;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * All options live in static fields that main sets once before any step runs, and every later step
 * reads them directly, so one run per JVM is assumed.
 */
public class AndroidResLink {

    // ---------------------------------------------------------------- options
    static Path aarDir, aarList, manifest, work, classesOut, rOut, testConfigOut, androidAll, frameworkRes;
    /**
     * --res may be given several times; the folders keep the order given, and that order later
     * becomes the order of the app's -S folders.
     */
    static List<Path> appRes = new ArrayList<>();
    static Path assets, checkedInSrc;
    /**
     * aapt defaults to the program named aapt on the PATH; customPackage, when set, is used as the
     * app package even if the manifest declares its own.
     */
    static String aapt = "aapt", customPackage, minSdk, targetSdk;
    static boolean verbose;

    public static void main(String[] args) throws Exception {
        for (int i = 0; i < args.length; i++) {
            String a = args[i];
            // v is the next argument, or null when the option comes last; a value option then
            // passes null to Paths.get, which throws a NullPointerException.
            String v = i + 1 < args.length ? args[i + 1] : null;
            switch (a) {
                case "--aar-dir": aarDir = Paths.get(v); i++; break;
                case "--aar-list": aarList = Paths.get(v); i++; break;
                case "--manifest": manifest = Paths.get(v); i++; break;
                case "--res": appRes.add(Paths.get(v)); i++; break;
                case "--assets": assets = Paths.get(v); i++; break;
                case "--checked-in-src": checkedInSrc = Paths.get(v); i++; break;
                case "--work": work = Paths.get(v); i++; break;
                case "--classes-out": classesOut = Paths.get(v); i++; break;
                case "--r-out": rOut = Paths.get(v); i++; break;
                case "--test-config-out": testConfigOut = Paths.get(v); i++; break;
                case "--android-all": androidAll = Paths.get(v); i++; break;
                case "--framework-res": frameworkRes = Paths.get(v); i++; break;
                case "--aapt": aapt = v; i++; break;
                case "--package": customPackage = v; i++; break;
                case "--min-sdk": minSdk = v; i++; break;
                case "--target-sdk": targetSdk = v; i++; break;
                // --verbose takes no value, so it alone does not skip the next argument.
                case "--verbose": verbose = true; break;
                default: throw new IllegalArgumentException("unknown option " + a);
            }
        }
        // At least one source of AARs is needed; the manifest, work folder and framework-res.apk
        // are always needed, while android-all is checked only when given.
        if (aarDir == null && aarList == null) throw new IllegalArgumentException("--aar-list or --aar-dir");
        Objects.requireNonNull(manifest, "--manifest");
        Objects.requireNonNull(work, "--work");
        Objects.requireNonNull(frameworkRes, "--framework-res");
        if (!Files.exists(frameworkRes))
            throw new IllegalStateException(frameworkRes + " is missing: apt-get install -y android-framework-res");
        if (androidAll != null && !Files.exists(androidAll))
            throw new IllegalStateException(androidAll + " is missing (org.robolectric:android-all, see --android-all)");
        long t0 = System.currentTimeMillis();
        Files.createDirectories(work);

        List<Lib> libs = unpackAars();
        // Libraries are ordered before their res is normalised, so resDirs comes back already in
        // overlay order.
        libs = orderLibs(libs);
        Path manifestOut = prepareManifest();
        // The package is read from the prepared manifest, so a --package inserted there is found
        // when the source manifest has none.
        String appPackage = customPackage != null ? customPackage : manifestPackage(manifestOut);
        List<Path> resDirs = normaliseLibRes(libs);
        // normaliseAppRes fills navigationNames, which writeRClasses reads, so it must run before
        // the R classes are written.
        List<Path> appResDirs = normaliseAppRes();
        Path ext = null;
        // Without --android-all no framework-ext.apk is built, and aapt links against
        // framework-res.apk alone.
        if (androidAll != null) ext = buildFrameworkExt();
        Path apk = work.resolve("resources.ap_");
        Path rTxtDir = work.resolve("r-app");
        runAapt(manifestOut, appResDirs, resDirs, ext, apk, rTxtDir);
        if (rOut != null) writeRClasses(appPackage, libs, rTxtDir.resolve("R.txt"));
        if (classesOut != null) extractClasses(libs);
        if (testConfigOut != null) writeTestConfig(manifestOut, apk, appPackage);
        log("done in " + (System.currentTimeMillis() - t0) + " ms: " + apk);
    }

    static void log(String s) { System.out.println("[android-res] " + s); }

    // ---------------------------------------------------------------- AARs
    static class Lib {
        String name;          // file name without .aar
        Path aar, dir;        // the .aar and where it is unpacked
        String pkg;           // package of its AndroidManifest.xml
        String ga;            // groupId:artifactId from its pom, if known
        List<String> deps = new ArrayList<>(); // groupId:artifactId of its pom dependencies
        public String toString() { return name; }
    }

    /**
     * AARs come from --aar-list, the output of `mvn dependency:list -DoutputAbsoluteArtifactFilename=true
     * -DincludeTypes=aar` (paths into the local repository, each .pom beside its .aar), or from
     * --aar-dir, a folder of .aar files (with their .pom files, as copy-dependencies -Dmdep.copyPom
     * leaves them; a folder that outlives a version change holds stale AARs: prefer --aar-list).
     */
    static List<Lib> unpackAars() throws IOException {
        List<Lib> libs = new ArrayList<>();
        List<Path> aars = new ArrayList<>();
        if (aarList != null) {
            // Matches a colon followed by an absolute path with no colon in it, up to the first
            // ".aar" at a word end; for "g:a:aar:x:compile:/m2/g/a/x/a-x.aar" group 1 is
            // "/m2/g/a/x/a-x.aar".
            Pattern path = Pattern.compile(":(/[^:]+?\\.aar)\\b");
            for (String line : Files.readAllLines(aarList)) {
                Matcher m = path.matcher(line);
                // Only lines with ":aar:" count, so the jar dependencies that the list may also
                // hold are skipped.
                if (line.contains(":aar:") && m.find()) aars.add(Paths.get(m.group(1)));
            }
        }
        // Both sources are added together when both are given; a --aar-dir that is not a folder is
        // skipped without an error.
        if (aarDir != null && Files.isDirectory(aarDir)) try (Stream<Path> s = Files.list(aarDir)) {
            aars.addAll(s.filter(p -> p.toString().endsWith(".aar")).collect(Collectors.toList()));
        }
        // Sorting by file name gives a stable order; the same file reached through both sources
        // becomes two Lib entries.
        aars.sort(Comparator.comparing(p -> p.getFileName().toString()));
        Path unpacked = work.resolve("aar");
        for (Path aar : aars) {
            Lib l = new Lib();
            l.aar = aar;
            l.name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            l.dir = unpacked.resolve(l.name);
            Path stamp = l.dir.resolve(".unpacked");
            // The library is unpacked again when its stamp is missing or older than the .aar; the
            // stamp is written only after unzip finishes, so an interrupted unpack is redone.
            if (!Files.exists(stamp) || Files.getLastModifiedTime(stamp).compareTo(Files.getLastModifiedTime(aar)) < 0) {
                // The old folder is removed first, so files that a newer .aar no longer holds do
                // not linger.
                deleteTree(l.dir);
                unzip(aar, l.dir, n -> true, null);
                Files.write(stamp, new byte[0]);
            }
            Path m = l.dir.resolve("AndroidManifest.xml");
            // A library without a manifest gets a null pkg, and writeRClasses then writes no R for
            // it.
            l.pkg = Files.exists(m) ? manifestPackage(m) : null;
            // The pom must sit beside the .aar under the same base name; without it ga stays null,
            // deps stay empty, and the library is neither ordered by dependencies nor checked for
            // duplicates.
            Path pom = aar.resolveSibling(l.name + ".pom");
            if (Files.exists(pom)) readPom(pom, l);
            libs.add(l);
        }
        // two versions of one library: a stale --aar-dir
        Map<String, Lib> seen = new HashMap<>();
        for (Lib l : libs) {
            // Libraries without a ga take no part in the duplicate check.
            Lib prev = l.ga != null ? seen.put(l.ga, l) : null;
            if (prev != null)
                throw new IllegalStateException(l.ga + " twice (" + prev.name + ", " + l.name + "): stale AARs, mvn clean");
        }
        log(libs.size() + " AARs from " + (aarList != null ? aarList : aarDir));
        return libs;
    }

    /**
     * [^>] keeps the match inside the opening manifest tag; a manifest with no package attribute
     * gives null.
     */
    static final Pattern PKG = Pattern.compile("<manifest\\b[^>]*?\\bpackage\\s*=\\s*\"([^\"]+)\"", Pattern.DOTALL);

    static String manifestPackage(Path m) throws IOException {
        Matcher mm = PKG.matcher(read(m));
        return mm.find() ? mm.group(1) : null;
    }

    static void readPom(Path pom, Lib l) throws IOException {
        // Comments are removed first, so commented-out dependencies are not counted;
        // dependencyManagement only pins versions and is dropped as well.
        String s = read(pom).replaceAll("(?s)<!--.*?-->", "");
        s = s.replaceAll("(?s)<dependencyManagement>.*?</dependencyManagement>", "");
        // head is the text before <dependencies> with <parent> removed, so the groupId and
        // artifactId read are the project's own, not its parent's.
        String head = s.replaceAll("(?s)<parent>.*?</parent>", "").replaceAll("(?s)<dependencies>.*", "");
        String g = first(head, "groupId"), a = first(head, "artifactId");
        // A pom without its own groupId inherits the parent's; once a pom is read ga is never
        // null, though a missing tag shows as "null" inside it.
        if (g == null) { Matcher pm = Pattern.compile("(?s)<parent>.*?<groupId>(.*?)</groupId>").matcher(s); if (pm.find()) g = pm.group(1).trim(); }
        l.ga = g + ":" + a;
        Matcher dm = Pattern.compile("(?s)<dependency>(.*?)</dependency>").matcher(s);
        while (dm.find()) {
            String d = dm.group(1);
            String scope = first(d, "scope");
            // A dependency with no scope counts, as Maven's default is compile; provided, test,
            // system and any other scope are skipped, and versions are ignored.
            if (scope != null && !scope.equals("compile") && !scope.equals("runtime")) continue;
            l.deps.add(first(d, "groupId") + ":" + first(d, "artifactId"));
        }
    }

    static String first(String s, String tag) {
        // Only the first occurrence is taken, trimmed; null when the tag is absent.
        Matcher m = Pattern.compile("(?s)<" + tag + ">(.*?)</" + tag + ">").matcher(s);
        return m.find() ? m.group(1).trim() : null;
    }

    /** Dependents before their dependencies: an aapt v1 overlay given earlier wins. */
    static List<Lib> orderLibs(List<Lib> libs) {
        // parents maps each library to the libraries that depend on it; dependencies that are not
        // among the AARs are ignored.
        Map<String, Lib> byGa = new HashMap<>();
        for (Lib l : libs) if (l.ga != null) byGa.put(l.ga, l);
        // depth = longest chain of dependents above a library
        Map<Lib, Set<Lib>> parents = new HashMap<>();
        for (Lib l : libs) for (String d : l.deps) {
            Lib dl = byGa.get(d);
            // A library listing itself as a dependency is ignored.
            if (dl != null && dl != l) parents.computeIfAbsent(dl, k -> new HashSet<>()).add(l);
        }
        Map<Lib, Integer> depth = new HashMap<>();
        for (Lib l : libs) depthOf(l, parents, depth, new HashSet<>());
        List<Lib> out = new ArrayList<>(libs);
        // Ascending depth puts libraries no one depends on first; with A depending on B and B on
        // C, depths are A 0, B 1, C 2, so the order is A, B, C and A's resources overlay B's.
        // Equal depths are ordered by name.
        out.sort(Comparator.comparingInt((Lib l) -> depth.get(l)).thenComparing(l -> l.name));
        return out;
    }

    /**
     * Memoised walk up the dependents: a library's depth is one more than its deepest dependent's,
     * and 0 when it has none.
     */
    static int depthOf(Lib l, Map<Lib, Set<Lib>> parents, Map<Lib, Integer> memo, Set<Lib> stack) {
        Integer d = memo.get(l);
        if (d != null) return d;
        // A library met again on the current path counts as depth 0, so a dependency cycle ends
        // the recursion instead of overflowing the stack.
        if (!stack.add(l)) return 0; // cycle guard
        int best = 0;
        for (Lib p : parents.getOrDefault(l, Set.of())) best = Math.max(best, depthOf(p, parents, memo, stack) + 1);
        stack.remove(l);
        memo.put(l, best);
        return best;
    }

    // ---------------------------------------------------------------- manifest
    static Path prepareManifest() throws IOException {
        String s = read(manifest);
        // --package is inserted only when the manifest has no package attribute; an existing
        // attribute is kept in the file while customPackage is still used as the app package.
        if (customPackage != null && !PKG.matcher(s).find())
            s = s.replaceFirst("<manifest\\b", "<manifest package=\"" + customPackage + "\"");
        // A <uses-sdk> is added only when the manifest has none, so an existing one wins over
        // --min-sdk and --target-sdk; --min-sdk 21 alone adds <uses-sdk android:minSdkVersion="21"
        // />.
        if ((minSdk != null || targetSdk != null) && !s.contains("<uses-sdk")) {
            String usesSdk = "\n    <uses-sdk" + (minSdk != null ? " android:minSdkVersion=\"" + minSdk + "\"" : "")
                    + (targetSdk != null ? " android:targetSdkVersion=\"" + targetSdk + "\"" : "") + " />";
            Matcher m = Pattern.compile("<manifest\\b[^>]*>").matcher(s);
            // The element goes right after the opening manifest tag; a manifest with no such tag
            // is written without it.
            if (m.find()) s = s.substring(0, m.end()) + usesSdk + s.substring(m.end());
        }
        Path out = work.resolve("AndroidManifest.xml");
        writeIfChanged(out, s);
        return out;
    }

    // ---------------------------------------------------------------- res normalisation
    static final Pattern MACRO = Pattern.compile("(?s)<macro\\s+name=\"([^\"]+)\"\\s*>(.*?)</macro>");
    static final Pattern MACRO_REF = Pattern.compile("@macro/([A-Za-z0-9_.]+)");

    static List<Path> normaliseLibRes(List<Lib> libs) throws IOException {
        // aapt2-only <macro> values are expanded textually wherever @macro/x is used
        Map<String, String> macros = new HashMap<>();
        for (Lib l : libs) {
            Path res = l.dir.resolve("res");
            if (!Files.isDirectory(res)) continue;
            for (Path f : listFiles(res)) {
                if (!isValuesFile(f)) continue;
                Matcher m = MACRO.matcher(read(f));
                while (m.find()) macros.put(m.group(1), m.group(2).trim());
            }
        }
        List<Path> dirs = new ArrayList<>();
        Path root = work.resolve("res");
        Set<String> keep = new HashSet<>();
        for (Lib l : libs) {
            Path res = l.dir.resolve("res");
            if (!Files.isDirectory(res)) continue;
            List<Path> files = listFiles(res);
            if (files.isEmpty()) continue;
            Path out = root.resolve(l.name);
            keep.add(l.name);
            // Each library has its own stamp beside its copy and is rewritten only when the stamp
            // is missing or older than its .aar.
            Path stamp = root.resolve(l.name + ".stamp");
            if (!Files.exists(stamp) || Files.getLastModifiedTime(stamp).compareTo(Files.getLastModifiedTime(l.aar)) < 0) {
                deleteTree(out);
                for (Path f : files) {
                    Path dst = out.resolve(res.relativize(f).toString());
                    Files.createDirectories(dst.getParent());
                    // Only XML is rewritten; images and other files are copied unchanged.
                    if (!f.toString().endsWith(".xml")) { Files.copy(f, dst); continue; }
                    String s = read(f);
                    s = expandMacros(s, macros);
                    // Macros are expanded before the values rewrite, which removes the <macro>
                    // definitions themselves.
                    s = isValuesFile(f) ? normaliseValues(s) : normaliseXml(s);
                    Files.write(dst, s.getBytes(StandardCharsets.UTF_8));
                }
                Files.write(stamp, new byte[0]);
            }
            // A library's folder is returned even when its copy is up to date; libraries with no
            // res files are skipped and so never enter keep.
            dirs.add(out);
        }
        // drop normalised copies of AARs no longer present
        if (Files.isDirectory(root)) try (Stream<Path> s = Files.list(root)) {
            // The root holds "<name>" folders and "<name>.stamp" files; stripping ".stamp" maps
            // both to the library name, so the copy and the stamp of a removed library both go.
            for (Path p : s.collect(Collectors.toList()))
                if (!keep.contains(p.getFileName().toString().replaceAll("\\.stamp$", ""))) deleteTree(p);
        }
        return dirs;
    }

    /** names of res/navigation files, which aapt v1 does not know: linked as xml, listed in R.navigation */
    static final Set<String> navigationNames = new TreeSet<>();

    /** The app's res dirs, copied with the same rewrites (the app may be written for aapt2 too). */
    static List<Path> normaliseAppRes() throws IOException {
        List<Path> dirs = new ArrayList<>();
        Path root = work.resolve("app-res");
        // Unlike library copies, the app's copies are rebuilt from scratch on every run.
        deleteTree(root);
        int i = 0;
        for (Path res : appRes) {
            if (!Files.isDirectory(res)) continue;
            // Each --res folder gets a numbered subfolder (0, 1, ...) in the order the options
            // were given.
            Path out = root.resolve(String.valueOf(i++));
            for (Path f : listFiles(res)) {
                String rel = res.relativize(f).toString();
                String dir = f.getParent().getFileName().toString();
                // Only files directly in navigation or navigation-<qualifiers> are moved:
                // res/navigation-land/nav.xml becomes xml-land/nav.xml and "nav" is recorded.
                if (f.getParent().getParent().equals(res) && (dir.equals("navigation") || dir.startsWith("navigation-"))) {
                    rel = "xml" + dir.substring("navigation".length()) + "/" + f.getFileName();
                    navigationNames.add(f.getFileName().toString().replaceAll("\\.xml$", ""));
                }
                Path dst = out.resolve(rel);
                Files.createDirectories(dst.getParent());
                if (!f.toString().endsWith(".xml")) { Files.copy(f, dst); continue; }
                String s = read(f);
                // App files get no macro expansion; the macros map is built from the libraries
                // only.
                s = isValuesFile(f) ? normaliseValues(s) : normaliseXml(s);
                Files.write(dst, s.getBytes(StandardCharsets.UTF_8));
            }
            dirs.add(out);
        }
        return dirs;
    }

    static boolean isValuesFile(Path f) {
        // Any folder whose name starts with "values" counts, qualifiers included, such as
        // values-fr or values-v21.
        return f.getParent().getFileName().toString().startsWith("values") && f.toString().endsWith(".xml");
    }

    static String expandMacros(String s, Map<String, String> macros) {
        // Up to 10 passes, so a macro whose value names another macro is resolved too; an unknown
        // name is kept as written, so its text can keep the loop going all 10 passes.
        for (int i = 0; i < 10 && s.contains("@macro/"); i++) {
            Matcher m = MACRO_REF.matcher(s);
            StringBuilder sb = new StringBuilder();
            while (m.find()) {
                String v = macros.get(m.group(1));
                // quoteReplacement keeps any $ or \ in a macro value literal.
                m.appendReplacement(sb, Matcher.quoteReplacement(v != null ? v : m.group()));
            }
            m.appendTail(sb);
            s = sb.toString();
        }
        return s;
    }

    /**
     * Reluctant up to the first closing tag, so each declare-styleable is handled on its own.
     */
    static final Pattern STYLEABLE = Pattern.compile("(?s)(<declare-styleable\\b[^>]*>)(.*?)(</declare-styleable>)");
    /**
     * Matches both a self-closing attr and one with a body, such as its enum or flag children.
     */
    static final Pattern STYLEABLE_ATTR = Pattern.compile("(?s)<attr\\b[^>]*?/>|<attr\\b[^>]*>.*?</attr>");
    static final Pattern NAME_ATTR = Pattern.compile("\\bname\\s*=\\s*\"([^\"]+)\"");

    static String normaliseValues(String s) {
        // Comments go first, so commented-out elements are neither rewritten nor counted as
        // duplicates.
        s = s.replaceAll("(?s)<!--.*?-->", "");
        // <macro> is aapt2 only (expanded above)
        s = MACRO.matcher(s).replaceAll("");
        // <id name="x"/> is aapt2 only; aapt v1 wants <item type="id" name="x"/>
        s = s.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*(/>|>\\s*</id>)", "<item type=\"id\" name=\"$1\"/>");
        s = s.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*>([^<]*)</id>", "<item type=\"id\" name=\"$1\">$2</item>");
        // aapt v1 allows a fraction (50%) only in <item type="dimen">, not in <dimen>
        s = s.replaceAll("<dimen\\s+name=\"([^\"]+)\"\\s*>([^<]*%)\\s*</dimen>", "<item name=\"$1\" type=\"dimen\">$2</item>");
        // declare-styleable: aapt v1 rejects an attr listed twice, and a format on an android: attr
        Matcher m = STYLEABLE.matcher(s);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            Matcher am = STYLEABLE_ATTR.matcher(m.group(2));
            Set<String> seen = new HashSet<>();
            StringBuilder body = new StringBuilder();
            while (am.find()) {
                String a = am.group();
                Matcher nm = NAME_ATTR.matcher(a);
                String name = nm.find() ? nm.group(1) : "";
                // The first attr of a name is kept and later ones are replaced by nothing, while
                // the text between them stays; nameless attrs share the key "" so only the first
                // is kept.
                if (!seen.add(name)) { am.appendReplacement(body, ""); continue; }
                // <attr name="android:textColor" format="color"/> becomes <attr
                // name="android:textColor"/>.
                if (name.startsWith("android:")) a = a.replaceAll("\\s+format\\s*=\\s*\"[^\"]*\"", "");
                am.appendReplacement(body, Matcher.quoteReplacement(a));
            }
            am.appendTail(body);
            m.appendReplacement(sb, Matcher.quoteReplacement(m.group(1) + body + m.group(3)));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /** layouts etc.: aapt v1 needs @+id/x where an id is first met before it is defined. */
    static String normaliseXml(String s) {
        // Only double-quoted values that start with @id/ change: "@id/title" becomes "@+id/title";
        // "@+id/..." is not matched.
        return s.replace("\"@id/", "\"@+id/");
    }

    // ---------------------------------------------------------------- framework ext
    static final int SPEC_PUBLIC = 0x40000000;
    static final String[] FORMATS = {"reference", "string", "integer", "boolean", "color", "float", "dimension", "fraction"};
    /**
     * enum and flag children named by one of these words are dropped.
     */
    static final Set<String> JAVA_KEYWORDS = new HashSet<>(Arrays.asList((
            "abstract assert boolean break byte case catch char class const continue default do double else enum "
            + "extends final finally float for goto if implements import instanceof int interface long native new "
            + "package private protected public return short static strictfp super switch synchronized this throw "
            + "throws transient try void volatile while true false null").split(" ")));

    static Path buildFrameworkExt() throws IOException, InterruptedException {
        Path dir = work.resolve("framework-ext");
        Path apk = dir.resolve("framework-ext.apk");
        // The cache key holds both inputs' paths and sizes; a change to either path or size
        // rebuilds the apk.
        String key = androidAll.toAbsolutePath() + " " + Files.size(androidAll) + " " + frameworkRes.toAbsolutePath() + " " + Files.size(frameworkRes) + " v1";
        Path keyFile = dir.resolve("key.txt");
        // Reused only when the apk exists and the stored key matches exactly.
        if (Files.exists(apk) && Files.exists(keyFile) && read(keyFile).equals(key)) return apk;
        deleteTree(dir);
        Files.createDirectories(dir.resolve("res/values"));
        Map<Integer, Arsc.Res> newer = Arsc.parse(zipEntry(androidAll, "resources.arsc"));
        Map<Integer, Arsc.Res> older = Arsc.parse(zipEntry(frameworkRes, "resources.arsc"));
        Set<String> oldNames = new HashSet<>();
        Set<Integer> oldIds = new HashSet<>();
        for (Map.Entry<Integer, Arsc.Res> e : older.entrySet())
            if ((e.getValue().flags & SPEC_PUBLIC) != 0) { oldIds.add(e.getKey()); oldNames.add(e.getValue().type + "/" + e.getValue().name); }
        StringBuilder pub = new StringBuilder("<resources>\n"), vals = new StringBuilder("<resources>\n");
        Map<String, Integer> counts = new TreeMap<>();
        // A TreeMap walks the ids in ascending order, so public.xml and values.xml come out the
        // same on every run.
        for (Map.Entry<Integer, Arsc.Res> e : new TreeMap<>(newer).entrySet()) {
            int id = e.getKey();
            Arsc.Res r = e.getValue();
            if ((r.flags & SPEC_PUBLIC) == 0 || r.name == null || r.type == null) continue;
            // Keeps only package 1 ids whose type id is below 0x20 and whose type does not start
            // with "^"; for id 0x0101060e the package is 0x01 and the type 0x01.
            if ((id >>> 24) != 1 || r.type.startsWith("^") || ((id >> 16) & 0xff) >= 0x20) continue;
            if (oldIds.contains(id) || oldNames.contains(r.type + "/" + r.name)) continue;
            String n = r.name;
            switch (r.type) {
                case "attr": {
                    // Without a bag entry keyed 0x01000000 the mask stays 0xffff, and the attr is
                    // then written with no format.
                    int fmt = 0xffff;
                    StringBuilder kids = new StringBuilder();
                    for (int[] b : r.bag) if (b[0] == 0x01000000) fmt = b[2];
                    for (int[] b : r.bag) {
                        if ((b[0] >>> 24) != 1) continue; // ^type, ^min, ^max, ...
                        // The child's name comes from the entry in the newer table with the
                        // child's key id; an unknown key is skipped.
                        Arsc.Res k = newer.get(b[0]);
                        if (k == null || k.name == null || JAVA_KEYWORDS.contains(k.name)) continue;
                        // Children are enums when bit 0x10000 of the mask is set, flags otherwise;
                        // each value is the bag's data written in decimal.
                        kids.append("<").append((fmt & 0x10000) != 0 ? "enum" : "flag").append(" name=\"").append(k.name)
                                .append("\" value=\"").append(b[2]).append("\"/>");
                    }
                    List<String> f = new ArrayList<>();
                    // Each set bit among the lowest eight adds a format: a mask of 0x11 sets bits
                    // 0 and 4 and gives format="reference|color".
                    for (int i = 0; i < FORMATS.length; i++) if ((fmt & (1 << i)) != 0 && fmt != 0xffff) f.add(FORMATS[i]);
                    vals.append("<attr name=\"").append(n).append("\"").append(f.isEmpty() ? "" : " format=\"" + String.join("|", f) + "\"")
                            .append(">").append(kids).append("</attr>\n");
                    break;
                }
                // Every other type gets one fixed value of its kind, not the value in the newer
                // table, which parse does not read; aapt still needs a value to define the name.
                case "color": vals.append("<color name=\"").append(n).append("\">#00000000</color>\n"); break;
                case "dimen": vals.append("<dimen name=\"").append(n).append("\">0dp</dimen>\n"); break;
                case "string": vals.append("<string name=\"").append(n).append("\"></string>\n"); break;
                case "bool": vals.append("<bool name=\"").append(n).append("\">false</bool>\n"); break;
                case "integer": vals.append("<integer name=\"").append(n).append("\">0</integer>\n"); break;
                case "id": vals.append("<item type=\"id\" name=\"").append(n).append("\"/>\n"); break;
                case "style": vals.append("<style name=\"").append(n).append("\" parent=\"\"/>\n"); break;
                case "drawable": vals.append("<drawable name=\"").append(n).append("\">#00000000</drawable>\n"); break;
                case "array": vals.append("<array name=\"").append(n).append("\"/>\n"); break;
                default: continue; // raw, mipmap, ...: no value form; not referenced by libraries
            }
            // The public entry pins the newer table's id, written as eight hex digits, so
            // libraries linked against it get the same ids as the newer framework.
            pub.append(String.format("<public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", r.type, n, id));
            counts.merge(r.type, 1, Integer::sum);
        }
        Files.write(dir.resolve("res/values/public.xml"), (pub + "</resources>\n").getBytes(StandardCharsets.UTF_8));
        Files.write(dir.resolve("res/values/values.xml"), (vals + "</resources>\n").getBytes(StandardCharsets.UTF_8));
        // The manifest names package android, so what is defined here is in the android package
        // that @android: references look up.
        Files.write(dir.resolve("AndroidManifest.xml"),
                "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"android\"/>\n".getBytes(StandardCharsets.UTF_8));
        // -x asks aapt for non-application ids instead of the app range.
        run(List.of(aapt, "package", "-f", "-x", "-M", dir.resolve("AndroidManifest.xml").toString(),
                "-S", dir.resolve("res").toString(), "-F", apk.toString()), "framework-ext");
        // The key is written only after aapt succeeds; run throws on failure first, so a failed
        // build is redone next time.
        Files.write(keyFile, key.getBytes(StandardCharsets.UTF_8));
        log("framework-ext.apk: public resources newer than framework-res: " + counts);
        return apk;
    }

    static byte[] zipEntry(Path zip, String name) throws IOException {
        try (ZipFile z = new ZipFile(zip.toFile())) {
            ZipEntry e = z.getEntry(name);
            // A missing entry is an IOException naming both the entry and the zip.
            if (e == null) throw new IOException(name + " not in " + zip);
            try (InputStream in = z.getInputStream(e)) { return in.readAllBytes(); }
        }
    }

    /** Just enough of the resources.arsc format (incl. sparse, offset16 and compact entries). */
    static class Arsc {
        /**
         * flags come from the typeSpec chunk; each bag item is {key id, data type, data}.
         */
        static class Res { String type, name; int flags; List<int[]> bag = new ArrayList<>(); }

        static Map<Integer, Res> parse(byte[] data) {
            ByteBuffer b = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
            Map<Integer, Res> res = new HashMap<>();
            // The table's total size is at offset 4 and its header size at offset 2; the walk
            // starts past the header and steps from chunk to chunk by each chunk's size.
            int size = b.getInt(4);
            int off = b.getShort(2) & 0xffff;
            while (off < size) {
                int ctype = b.getShort(off) & 0xffff, chs = b.getShort(off + 2) & 0xffff, csz = b.getInt(off + 4);
                // Only package chunks are read; the table's global string pool and any other chunk
                // are skipped.
                if (ctype == 0x0200) parsePackage(b, off, chs, csz, res);
                off += csz;
            }
            return res;
        }

        static void parsePackage(ByteBuffer b, int off, int chs, int csz, Map<Integer, Res> res) {
            int pid = b.getInt(off + 8);
            // The type and key pool offsets sit after the package id and the 256-byte name field
            // and are relative to the package chunk.
            int typeStrings = b.getInt(off + 12 + 256), keyStrings = b.getInt(off + 12 + 256 + 8);
            List<String> types = pool(b, off + typeStrings), keys = pool(b, off + keyStrings);
            int p = off + chs, end = off + csz;
            while (p < end) {
                int t = b.getShort(p) & 0xffff, h = b.getShort(p + 2) & 0xffff, s = b.getInt(p + 4);
                if (t == 0x0202) { // typeSpec
                    int tid = b.get(p + 8) & 0xff, n = b.getInt(p + 12);
                    for (int e = 0; e < n; e++) {
                        // Ids are package << 24 | type << 16 | entry: package 1, type 2, entry 5
                        // give 0x01020005; type ids count from 1, hence tid - 1 in the pool.
                        Res r = res.computeIfAbsent((pid << 24) | (tid << 16) | e, k -> new Res());
                        r.flags = b.getInt(p + h + 4 * e);
                        r.type = types.get(tid - 1);
                    }
                } else if (t == 0x0201) { // type
                    int tid = b.get(p + 8) & 0xff, tflags = b.get(p + 9) & 0xff;
                    int n = b.getInt(p + 12), entriesStart = b.getInt(p + 16);
                    int cfgSize = b.getInt(p + 20);
                    boolean defaultConfig = true;
                    // The config block starts with its own size; it counts as the default config
                    // only when every byte after that size field is zero.
                    for (int i = 4; i < cfgSize; i++) if (b.get(p + 20 + i) != 0) { defaultConfig = false; break; }
                    int idx = p + h;
                    for (int i = 0; i < n; i++) {
                        int entry, eoff;
                        if ((tflags & 0x01) != 0) { // sparse
                            // Each sparse item holds the entry index and its offset divided by 4.
                            entry = b.getShort(idx + 4 * i) & 0xffff; eoff = (b.getShort(idx + 4 * i + 2) & 0xffff) * 4;
                        } else if ((tflags & 0x02) != 0) { // offset16
                            // Offsets are stored divided by 4; 0xffff marks an absent entry.
                            entry = i; int o = b.getShort(idx + 2 * i) & 0xffff; if (o == 0xffff) continue; eoff = o * 4;
                        } else {
                            // Plain 32-bit offsets; -1 marks an absent entry.
                            entry = i; eoff = b.getInt(idx + 4 * i); if (eoff == -1) continue;
                        }
                        int q = p + entriesStart + eoff;
                        // esz is the entry's size, or its key index for a compact entry; ef holds
                        // the entry's flags.
                        int esz = b.getShort(q) & 0xffff, ef = b.getShort(q + 2) & 0xffff;
                        Res r = res.computeIfAbsent((pid << 24) | (tid << 16) | entry, k -> new Res());
                        if (r.type == null) r.type = types.get(tid - 1);
                        if ((ef & 0x8) != 0) { r.name = keys.get(esz); continue; } // compact: key in the size field
                        r.name = keys.get(b.getInt(q + 4));
                        // Only the first default-config bag is kept; each 12-byte item yields its
                        // key at +0, its data type at +7 and its data at +8.
                        if (defaultConfig && (ef & 0x1) != 0 && r.bag.isEmpty()) {
                            int count = b.getInt(q + 12);
                            int m = q + esz;
                            for (int k = 0; k < count; k++, m += 12)
                                r.bag.add(new int[]{b.getInt(m), b.get(m + 7) & 0xff, b.getInt(m + 8)});
                        }
                    }
                }
                // Every child chunk, whatever its type, is skipped by its size.
                p += s;
            }
        }

        static List<String> pool(ByteBuffer b, int off) {
            int h = b.getShort(off + 2) & 0xffff;
            // The offset array follows the pool's header; each offset counts from stringsStart.
            int count = b.getInt(off + 8), flags = b.getInt(off + 16), stringsStart = b.getInt(off + 20);
            boolean utf8 = (flags & 0x100) != 0;
            List<String> out = new ArrayList<>(count);
            for (int i = 0; i < count; i++) {
                int p = off + stringsStart + b.getInt(off + h + 4 * i);
                if (utf8) {
                    // UTF-8 strings hold two lengths: the length in characters, skipped here, then
                    // the length in bytes, each one byte or two when the high bit is set; 0x85
                    // 0x10 gives (0x05 << 8) | 0x10 = 1296 bytes.
                    int n = b.get(p++) & 0xff; if ((n & 0x80) != 0) p++;
                    n = b.get(p++) & 0xff; if ((n & 0x80) != 0) n = ((n & 0x7f) << 8) | (b.get(p++) & 0xff);
                    byte[] bytes = new byte[n];
                    for (int k = 0; k < n; k++) bytes[k] = b.get(p + k);
                    out.add(new String(bytes, StandardCharsets.UTF_8));
                } else {
                    int n = b.getShort(p) & 0xffff; p += 2;
                    // A UTF-16 length with its high bit set spans two 16-bit units; the buffer is
                    // little-endian, so getChar reads the characters in that order.
                    if ((n & 0x8000) != 0) { n = ((n & 0x7fff) << 16) | (b.getShort(p) & 0xffff); p += 2; }
                    char[] c = new char[n];
                    for (int k = 0; k < n; k++) c[k] = b.getChar(p + 2 * k);
                    out.add(new String(c));
                }
            }
            return out;
        }
    }

    // ---------------------------------------------------------------- aapt
    static void runAapt(Path manifestOut, List<Path> appResDirs, List<Path> libRes, Path ext, Path apk, Path rTxtDir) throws IOException, InterruptedException {
        // R.txt and aapt's R.java are written fresh each run.
        deleteTree(rTxtDir);
        Files.createDirectories(rTxtDir);
        // --auto-add-overlay lets the later -S folders add resources the earlier ones lack,
        // instead of failing on them.
        List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "--auto-add-overlay", "--no-version-vectors",
                "-M", manifestOut.toString()));
        // App folders come first, then the libraries in overlay order, so the app's resources win
        // over any library's.
        for (Path r : appResDirs) { cmd.add("-S"); cmd.add(r.toString()); }
        for (Path r : libRes) { cmd.add("-S"); cmd.add(r.toString()); }
        // Assets are optional; a path that is not a folder is skipped.
        if (assets != null && Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
        cmd.addAll(List.of("-I", frameworkRes.toString()));
        if (ext != null) cmd.addAll(List.of("-I", ext.toString()));
        // --output-text-symbols writes the R.txt that writeRClasses reads from rTxtDir.
        cmd.addAll(List.of("-J", rTxtDir.toString(), "--output-text-symbols", rTxtDir.toString(), "-F", apk.toString()));
        Files.write(work.resolve("aapt-command.txt"), String.join(" ", cmd).getBytes(StandardCharsets.UTF_8));
        run(cmd, "aapt package");
    }

    // aapt v1 warns for every look-up that crosses framework-res.apk and framework-ext.apk
    static final Pattern NOISE = Pattern.compile(".*(entry index\\(\\d+\\) is beyond type entryCount"
            + "|ResTable_typeSpec entry count inconsistent|Package not found for resource #01"
            + "|Entry identifier 0x[0-9a-f]+ is larger than entry count).*");

    static void run(List<String> cmd, String what) throws IOException, InterruptedException {
        if (verbose) log(String.join(" ", cmd));
        Process p;
        try {
            // stderr is merged into stdout, so one reader drains everything aapt prints.
            p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        } catch (IOException e) {
            throw new IOException("cannot run " + cmd.get(0) + " (apt-get install -y aapt): " + e.getMessage(), e);
        }
        List<String> lines = new ArrayList<>();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
            // The whole output is read before waitFor, so the process cannot block on a full pipe;
            // known warnings are dropped unless --verbose.
            for (String l; (l = r.readLine()) != null; ) if (verbose || !NOISE.matcher(l).matches()) lines.add(l);
        }
        int rc = p.waitFor();
        // Lines are printed after the process ends, each distinct line once, in the order first
        // seen.
        for (String l : new LinkedHashSet<>(lines)) System.out.println("[" + what + "] " + l);
        // A non-zero exit throws with the full command, which stops main before any later step.
        if (rc != 0) throw new IOException(what + " failed with exit code " + rc + ": " + String.join(" ", cmd));
    }

    // ---------------------------------------------------------------- R classes
    static void writeRClasses(String appPackage, List<Lib> libs, Path rTxt) throws IOException {
        // type -> name -> line value ("0x7f..." or "{ 0x.., 0x.. }")
        Map<String, Map<String, String[]>> all = readRTxt(rTxt);
        for (String n : navigationNames) {
            // Navigation files were linked as xml; their names move to a navigation type with
            // their ids unchanged.
            String[] v = all.getOrDefault("xml", new TreeMap<>()).remove(n);
            if (v != null) all.computeIfAbsent("navigation", k -> new TreeMap<>()).put(n, v);
        }
        Set<Path> written = new HashSet<>();
        // The app package gets every symbol of the final link.
        writeR(appPackage, all, written);
        // A library's R holds the symbols of its own R.txt and of the R.txt of every library it
        // depends on (as AGP's non-namespaced R did), so code that reaches a dependency's resource
        // through a library R (com.google.android.material.R.attr.colorPrimary) compiles.
        Map<String, Lib> byGa = new HashMap<>();
        for (Lib l : libs) if (l.ga != null) byGa.put(l.ga, l);
        Map<String, Map<String, Map<String, String[]>>> perPkg = new TreeMap<>();
        for (Lib l : libs) {
            if (l.pkg == null || l.pkg.equals(appPackage)) continue;
            Set<Lib> closure = new LinkedHashSet<>();
            Deque<Lib> todo = new ArrayDeque<>(List.of(l));
            while (!todo.isEmpty()) {
                Lib x = todo.pop();
                // Walks the dependency graph from the library itself; closure.add stops revisits
                // and cycles, and dependencies that are not AARs are skipped.
                if (!closure.add(x)) continue;
                for (String d : x.deps) { Lib dl = byGa.get(d); if (dl != null) todo.push(dl); }
            }
            Map<String, Map<String, String[]>> sel = null;
            for (Lib x : closure) {
                Path libRTxt = x.dir.resolve("R.txt");
                // A library with a missing or empty R.txt adds nothing.
                if (!Files.exists(libRTxt) || Files.size(libRTxt) == 0) continue;
                for (Map.Entry<String, Map<String, String[]>> t : readRTxt(libRTxt).entrySet())
                    for (String name : t.getValue().keySet()) {
                        String[] v = all.getOrDefault(t.getKey(), Map.of()).get(name);
                        // Only names present in the final R.txt are kept, with their final ids; a
                        // name that the link does not hold is dropped.
                        if (v == null) continue;
                        // The map is made lazily, so a library with no matching symbol gets no R;
                        // libraries that share a package merge into one map.
                        if (sel == null) sel = perPkg.computeIfAbsent(l.pkg, k -> new TreeMap<>());
                        sel.computeIfAbsent(t.getKey(), k -> new TreeMap<>()).put(name, v);
                    }
            }
        }
        // A package is written once, with the union of all its libraries' symbols.
        for (Map.Entry<String, Map<String, Map<String, String[]>>> e : perPkg.entrySet()) writeR(e.getKey(), e.getValue(), written);
        // remove R.java of packages that are gone, keep the others untouched (incremental compiles)
        for (Path f : Files.exists(rOut) ? listFiles(rOut) : List.<Path>of()) if (!written.contains(f)) Files.delete(f);
        log("R classes: " + appPackage + " + " + perPkg.size() + " library packages -> " + rOut);
    }

    static Map<String, Map<String, String[]>> readRTxt(Path f) throws IOException {
        Map<String, Map<String, String[]>> out = new TreeMap<>();
        for (String line : Files.readAllLines(f)) {
            // At most four parts, so an int[] value keeps its spaces: "int[] styleable Bar { 0x1,
            // 0x2 }" gives "int[]", "styleable", "Bar" and "{ 0x1, 0x2 }".
            String[] p = line.trim().split(" ", 4);
            // Blank or short lines are skipped; sorted TreeMaps give fields in the same order on
            // every run.
            if (p.length < 4) continue;
            out.computeIfAbsent(p[1], k -> new TreeMap<>()).put(p[2], new String[]{p[0], p[3]});
        }
        return out;
    }

    static void writeR(String pkg, Map<String, Map<String, String[]>> types, Set<Path> written) throws IOException {
        // a package whose R.java the sources check in keeps that copy (its ids are pinned by public.xml)
        if (checkedInSrc != null && Files.exists(checkedInSrc.resolve(pkg.replace('.', '/')).resolve("R.java"))) return;
        StringBuilder sb = new StringBuilder("/* generated by tools/AndroidResLink.java from aapt's R.txt */\npackage ")
                .append(pkg).append(";\n\npublic final class R {\n");
        for (Map.Entry<String, Map<String, String[]>> t : types.entrySet()) {
            sb.append("  public static final class ").append(t.getKey()).append(" {\n");
            for (Map.Entry<String, String[]> e : t.getValue().entrySet()) {
                String[] v = e.getValue();
                // An int[] value has its braces stripped and put back with single spaces: "{ 0x1,
                // 0x2 }" stays "{ 0x1, 0x2 }".
                String value = v[0].equals("int[]") ? "{ " + v[1].replaceAll("^\\{|\\}$", "").trim() + " }" : v[1];
                // Static final ints are constants that javac inlines into the classes compiled
                // against them, so those classes must run with the resources.ap_ of the same link.
                sb.append("    public static final ").append(v[0]).append(" ").append(e.getKey()).append(" = ").append(value).append(";\n");
            }
            sb.append("  }\n");
        }
        sb.append("}\n");
        Path f = rOut.resolve(pkg.replace('.', '/')).resolve("R.java");
        // An unchanged R keeps its file time, so incremental compiles do not see it as new.
        writeIfChanged(f, sb.toString());
        written.add(f);
    }

    // ---------------------------------------------------------------- classes
    static void extractClasses(List<Lib> libs) throws IOException {
        Files.createDirectories(classesOut);
        List<Path> jars = new ArrayList<>();
        for (Lib l : libs) {
            if (Files.exists(l.dir.resolve("classes.jar"))) jars.add(l.dir.resolve("classes.jar"));
            Path libsDir = l.dir.resolve("libs");
            if (Files.isDirectory(libsDir)) jars.addAll(listFiles(libsDir).stream().filter(p -> p.toString().endsWith(".jar")).collect(Collectors.toList()));
        }
        StringBuilder key = new StringBuilder();
        // The key lists every jar's path, size and modification time; any change to the set unzips
        // all jars again, over the existing folder, with nothing removed first.
        for (Path j : jars) key.append(j).append(' ').append(Files.size(j)).append(' ').append(Files.getLastModifiedTime(j).toMillis()).append('\n');
        Path stamp = classesOut.resolve(".aar-classes-stamp");
        if (Files.exists(stamp) && read(stamp).equals(key.toString())) { log("AAR classes up to date in " + classesOut); return; }
        // Starts empty each run, so the first jar with a given services file replaces any copy
        // from an earlier run and later jars append to it.
        Set<String> services = new HashSet<>();
        for (Path j : jars)
            unzip(j, classesOut, name -> !name.equals("module-info.class") && !name.startsWith("META-INF/versions/")
                    && !name.equals("META-INF/MANIFEST.MF") && !name.endsWith(".SF") && !name.endsWith(".RSA") && !name.endsWith(".DSA"), services);
        // The stamp is written only after every jar is unpacked, so an interrupted run unpacks
        // them all again.
        Files.write(stamp, key.toString().getBytes(StandardCharsets.UTF_8));
        log(jars.size() + " AAR jars unpacked into " + classesOut);
    }

    // ---------------------------------------------------------------- Robolectric
    static void writeTestConfig(Path manifestOut, Path apk, String pkg) throws IOException {
        Path f = testConfigOut.resolve("com/android/tools/test_config.properties");
        Files.createDirectories(f.getParent());
        Properties p = new Properties();
        // Paths are absolute, so they stay valid from whatever working folder the tests run in.
        p.setProperty("android_merged_manifest", manifestOut.toAbsolutePath().toString());
        p.setProperty("android_resource_apk", apk.toAbsolutePath().toString());
        p.setProperty("android_custom_package", pkg);
        // Properties.store also writes a timestamp comment, so this file changes on every run.
        try (OutputStream o = Files.newOutputStream(f)) { p.store(o, "generated by tools/AndroidResLink.java"); }
    }

    // ---------------------------------------------------------------- io helpers
    static String read(Path p) throws IOException { return new String(Files.readAllBytes(p), StandardCharsets.UTF_8); }

    static void writeIfChanged(Path p, String s) throws IOException {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        // An unchanged file is not rewritten and keeps its modification time.
        if (Files.exists(p) && Arrays.equals(Files.readAllBytes(p), b)) return;
        Files.createDirectories(p.getParent());
        Files.write(p, b);
    }

    static List<Path> listFiles(Path dir) throws IOException {
        try (Stream<Path> s = Files.walk(dir)) {
            // Recursive, regular files only, sorted, so the order is the same on every run.
            return s.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        }
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            // Reverse order deletes children before their folders; a missing path is a no-op and a
            // single file is deleted too.
            for (Path x : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(x);
        }
    }

    interface NameFilter { boolean accept(String name); }

    /** services: META-INF/services files already written in this run are appended to, not replaced. */
    static void unzip(Path zip, Path dest, NameFilter filter, Set<String> services) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                String name = e.getName();
                if (e.isDirectory() || !filter.accept(name)) continue;
                Path out = dest.resolve(name).normalize();
                // Entries whose path would resolve outside dest are skipped.
                if (!out.startsWith(dest.normalize())) continue; // zip slip
                Files.createDirectories(out.getParent());
                // services is null for AAR unpacking, so there every file simply replaces its
                // copy; for jars, the first copy of a services file in this run is written
                // normally.
                if (services != null && name.startsWith("META-INF/services/") && !services.add(name)) {
                    // several jars register the same service: keep all lines
                    byte[] more = in.readAllBytes();
                    // A newline goes in front, so the last line of the earlier copy and the first
                    // line of the new one stay apart.
                    Files.write(out, ("\n" + new String(more, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
                    continue;
                }
                // A file found in two jars is overwritten, so the jar unpacked later, in library
                // order, wins.
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
