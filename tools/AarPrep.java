// Build step (run by exec-maven-plugin in generate-sources): makes the AARs usable without Gradle or the Android SDK.
//   1. unzips each AAR under target/aar/{main,test} and puts its classes.jar and libs/*.jar into target/classes or
//      target/test-classes (the compilers' and Surefire's class paths);
//   2. filters each library's res/ so that Debian's aapt (v1, API 29) takes it (aapt2-only forms, attributes unknown to
//      API 29, -v30+ folders), logging what it changed in target/aar-filter.log;
//   3. merges the library <activity> entries into target/merged/AndroidManifest.xml;
//   4. runs aapt over src/main/res and the libraries' res: the app's R.java, R.txt and target/resources.ap_, with
//      neutral stubs for library symbols that the filter lost, then writes one R per library package with the app's ids;
//   5. writes com/android/tools/test_config.properties, which Robolectric reads;
//   6. puts into target/classes, for the compilers only, copies of the framework classes in which a hidden method
//      clashes with a public one of the app (Context.getUserId(): int against ApplicationLevel.getUserId(): String),
//      without that method. The SDK's android.jar has no hidden methods; android-all has. process-classes deletes
//      the copies again, so the tests run on the real classes.
// Usage: java -cp asm.jar tools/AarPrep.java <basedir> <app package> <aapt> <framework-res.apk> <android-all.jar>
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.xml.parsers.*;
import org.objectweb.asm.*;
import org.w3c.dom.*;

/**
 * All state is static and is set by main before run; the steps read it in order, so readFramework
 * must fill fwPublic and collectMacros must fill macros before any res file is filtered.
 */
public class AarPrep {
  static Path base, target;
  static String appPkg, aapt, fwRes, androidAll;
  /**
   * Filled once by readFramework from the framework dump, or from its cache file; refsKnown and
   * the filters only look entries up.
   */
  static Set<String> fwPublic = new HashSet<>();        // "attr/name", "style/name", … public in framework-res
  /**
   * Macro name to its trimmed text, over all libraries; a name defined twice keeps the value read
   * last, in library order.
   */
  static Map<String, String> macros = new HashMap<>();
  /**
   * Opened in main and closed in its finally block, so the log is flushed even when a step throws.
   */
  static PrintWriter log;

  /**
   * ga is "group:artifact" without the version; dir is the unpack folder, named after ga with ':'
   * turned into '_'.
   */
  record Lib(String ga, String scope, Path aar, Path dir) {}

  /**
   * Takes exactly the five arguments in the usage order; fewer end in an
   * ArrayIndexOutOfBoundsException.
   */
  public static void main(String[] a) throws Exception {
    base = Paths.get(a[0]).toAbsolutePath();
    appPkg = a[1]; aapt = a[2]; fwRes = a[3]; androidAll = a[4];
    target = base.resolve("target");
    Files.createDirectories(target);
    log = new PrintWriter(Files.newBufferedWriter(target.resolve("aar-filter.log")));
    try { run(); } finally { log.close(); }
  }

  static void run() throws Exception {
    List<Lib> libs = new ArrayList<>();
    // main is walked before test, and an AAR whose ga is already listed is skipped, so a library
    // present in both keeps scope "main".
    for (String scope : List.of("main", "test")) {
      Path root = target.resolve("aar").resolve(scope);
      if (!Files.isDirectory(root)) continue;
      try (Stream<Path> s = Files.walk(root)) {
        for (Path aar : s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList())) {
          // The last three path parts are artifact, version and file: for
          // com/example/lib/1.0/lib-1.0.aar, n is 5, the group is com.example and ga is
          // com.example:lib.
          Path rel = root.relativize(aar);            // group/path/artifact/version/file.aar
          int n = rel.getNameCount();
          String group = rel.subpath(0, n - 3).toString().replace(File.separatorChar, '.');
          String ga = group + ":" + rel.getName(n - 3);
          if (libs.stream().anyMatch(l -> l.ga.equals(ga))) continue;   // a main AAR is in the test copy too
          libs.add(new Lib(ga, scope, aar, target.resolve("aar-unpacked").resolve(ga.replace(':', '_'))));
        }
      }
    }
    // Sorting by ga makes unpacking, res order and macro precedence independent of scope and walk
    // order.
    libs.sort(Comparator.comparing(Lib::ga));
    for (Lib l : libs) unpack(l);
    // Must run before filterRes, since refsKnown and the filters test names against fwPublic.
    readFramework();
    // res of the libraries, filtered
    for (Lib l : libs) collectMacros(l.dir.resolve("res"));
    List<Path> resDirs = new ArrayList<>();
    for (Lib l : libs) {
      Path res = l.dir.resolve("res");
      if (!Files.isDirectory(res)) continue;
      Path out = target.resolve("aar-res").resolve(l.dir.getFileName());
      // The .done marker skips filtering on later builds; a folder without it is deleted first, so
      // output of an interrupted run is not mixed in.
      if (!Files.exists(out.resolve(".done"))) { deleteTree(out); filterRes(res, out); Files.writeString(out.resolve(".done"), ""); }
      resDirs.add(out);
    }
    // Both must exist before runAapt, which passes the merged manifest with -M and the merged
    // assets with -A.
    mergeManifest(libs);
    mergeAssets(libs);
    // aapt, then stubs for what the filter lost, then aapt again
    Path stubs = target.resolve("aar-res").resolve("zz_stubs");
    // The first aapt pass runs without stubs, so its R.txt shows which library symbols really went
    // missing; stale stubs are removed first.
    deleteTree(stubs);
    runAapt(resDirs, false);
    Map<String, String> app = readRTxt(target.resolve("r-txt/R.txt"));
    Map<String, Map<String, String>> libSyms = new TreeMap<>();
    for (Lib l : libs) {
      Path rtxt = l.dir.resolve("R.txt"), man = l.dir.resolve("AndroidManifest.xml");
      if (!Files.exists(rtxt) || !Files.exists(man)) continue;
      String pkg = manifestPackage(man);
      // A library R in the app's own package would be written to the same R.java that aapt
      // generates.
      if (pkg == null || pkg.equals(appPkg)) continue;
      // Libraries sharing a package are merged into one symbol map, and so into one R.
      libSyms.computeIfAbsent(pkg, k -> new TreeMap<>()).putAll(readRTxt(rtxt));
    }
    Set<String> lost = new TreeSet<>();
    for (Map<String, String> m : libSyms.values())
      for (String k : m.keySet()) if (!k.startsWith("styleable ") && !k.startsWith("int[] ") && !app.containsKey(k)) lost.add(k);
    if (!lost.isEmpty()) {
      writeStubs(stubs, lost);
      resDirs.add(stubs);
      // The second pass regenerates R.java and R.txt, so the app map is read again.
      runAapt(resDirs, true);
      app = readRTxt(target.resolve("r-txt/R.txt"));
    }
    // Must come after the last runAapt, which deletes generated-sources/r and would drop any R
    // written before it.
    for (Map.Entry<String, Map<String, String>> e : libSyms.entrySet()) writeLibR(e.getKey(), e.getValue(), app);
    writeTestConfig();
    for (String c : List.of("android/content/Context", "android/content/ContextWrapper")) withoutMethod(c, "getUserId", "()I");
  }

  // ---------- 6. framework classes for the compilers ----------
  static void withoutMethod(String cls, String name, String desc) throws IOException {
    byte[] in;
    try (ZipInputStream z = new ZipInputStream(new BufferedInputStream(Files.newInputStream(Paths.get(androidAll))))) {
      ZipEntry e;
      // Skips entries until the name matches; if none does, the loop ends with e null.
      while ((e = z.getNextEntry()) != null && !e.getName().equals(cls + ".class")) { }
      if (e == null) throw new IllegalStateException(cls + " not in " + androidAll);
      in = z.readAllBytes();
    }
    // Flags 0: no frames or max values are recomputed, since dropping a whole method leaves the
    // code of the others unchanged.
    ClassWriter w = new ClassWriter(0);
    new ClassReader(in).accept(new ClassVisitor(Opcodes.ASM9, w) {
      @Override public MethodVisitor visitMethod(int acc, String n, String d, String sig, String[] ex) {
        // Returning null for the matching name and descriptor drops that method from the written
        // class.
        return n.equals(name) && d.equals(desc) ? null : super.visitMethod(acc, n, d, sig, ex);
      }
    }, 0);
    // Path follows the internal name, e.g. target/classes/android/content/Context.class.
    Path out = target.resolve("classes").resolve(cls + ".class");
    Files.createDirectories(out.getParent());
    Files.write(out, w.toByteArray());
  }

  // ---------- 1. unpack ----------
  static void unpack(Lib l) throws IOException {
    // The .unpacked marker lets later builds reuse the unpacked folder; without it the folder is
    // cleared and unzipped again.
    if (!Files.exists(l.dir.resolve(".unpacked"))) {
      deleteTree(l.dir);
      unzip(l.aar, l.dir, null);
      Files.writeString(l.dir.resolve(".unpacked"), "");
    }
    Path classes = target.resolve(l.scope.equals("main") ? "classes" : "test-classes");
    // Kept inside the classes folder, so when that folder is wiped the stamp goes too and the jars
    // are copied in again.
    Path stamp = classes.resolve(".aar").resolve(l.dir.getFileName().toString());   // goes with the classes
    if (Files.exists(stamp)) return;
    Files.createDirectories(classes);
    List<Path> jars = new ArrayList<>();
    if (Files.exists(l.dir.resolve("classes.jar"))) jars.add(l.dir.resolve("classes.jar"));
    Path libsDir = l.dir.resolve("libs");
    if (Files.isDirectory(libsDir)) try (Stream<Path> s = Files.list(libsDir)) { s.filter(p -> p.toString().endsWith(".jar")).sorted().forEach(jars::add); }
    // Drops jar signature files, module-info.class, which every jar would write to the same path,
    // and META-INF/versions entries.
    for (Path j : jars) unzip(j, classes, name -> !name.matches("(?i)META-INF/[^/]*\\.(SF|RSA|DSA|EC)") && !name.equals("module-info.class")
        && !name.startsWith("META-INF/versions/"));
    Files.createDirectories(stamp.getParent());
    Files.writeString(stamp, "");
  }

  /**
   * A null filter in unzip keeps every entry.
   */
  interface NameFilter { boolean keep(String name); }

  static void unzip(Path zip, Path out, NameFilter f) throws IOException {
    try (ZipInputStream z = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
      for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
        if (e.isDirectory() || (f != null && !f.keep(e.getName()))) continue;
        // Entries that resolve outside out after normalizing, such as "../x", are skipped.
        Path p = out.resolve(e.getName()).normalize();
        if (!p.startsWith(out)) continue;
        Files.createDirectories(p.getParent());
        byte[] data = z.readAllBytes();
        // Service files from several jars are merged, keeping order and dropping duplicate lines,
        // instead of the last jar overwriting the others.
        if (e.getName().startsWith("META-INF/services/") && Files.exists(p)) {
          Set<String> lines = new LinkedHashSet<>(Files.readAllLines(p));
          lines.addAll(Arrays.asList(new String(data, StandardCharsets.UTF_8).split("\n")));
          Files.write(p, lines);
        } else Files.write(p, data);
      }
    }
  }

  // ---------- 2. filter ----------
  static void readFramework() throws Exception {
    // The filtered dump is cached in fw-public.txt; after a failure nothing is written, so the
    // next build runs aapt again.
    Path cache = target.resolve("fw-public.txt");
    if (!Files.exists(cache)) {
      Process p = new ProcessBuilder(aapt, "dump", "resources", fwRes).redirectErrorStream(true).start();
      Pattern spec = Pattern.compile("spec resource 0x[0-9a-f]+ android:([\\w.-]+/[\\w.]+): flags=0x([0-9a-f]+)");
      StringBuilder sb = new StringBuilder();
      try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
        for (String line; (line = r.readLine()) != null; ) {
          Matcher m = spec.matcher(line);
          // Only entries with the 0x40000000 flag bit, which aapt's resource table uses for public
          // specs, are kept, as "type/name", e.g. "attr/textColor".
          if (m.find() && (Long.parseLong(m.group(2), 16) & 0x40000000L) != 0) sb.append(m.group(1)).append('\n');
        }
      }
      // All output is read before waiting, so a full pipe cannot block the process.
      int rc = p.waitFor();
      if (rc != 0) throw new IllegalStateException("aapt dump resources " + fwRes + " failed (" + rc + ")");
      Files.writeString(cache, sb);
    }
    fwPublic.addAll(Files.readAllLines(cache));
  }

  static void collectMacros(Path res) throws Exception {
    if (!Files.isDirectory(res)) return;
    try (Stream<Path> s = Files.walk(res)) {
      // Covers every values folder, with any qualifiers; the text check below avoids parsing files
      // without macros.
      for (Path f : s.filter(p -> p.getParent().getFileName().toString().startsWith("values") && p.toString().endsWith(".xml")).collect(Collectors.toList())) {
        String text = Files.readString(f);
        if (!text.contains("<macro")) continue;
        Document d = parse(f);
        // Only direct children of <resources> are looked at.
        for (Element e : children(d.getDocumentElement())) if (e.getTagName().equals("macro")) macros.put(e.getAttribute("name"), e.getTextContent().trim());
      }
    }
  }

  /**
   * Splits qualifiers on '-': "drawable-v31" gives v31, 31 >= 30, so true; "values-sw600dp" has no
   * exact vN part, so false.
   */
  static boolean tooNew(String dirName) {
    for (String q : dirName.split("-")) {
      Matcher m = Pattern.compile("v(\\d+)").matcher(q);
      if (m.matches() && Integer.parseInt(m.group(1)) >= 30) return true;
    }
    return false;
  }

  static void filterRes(Path res, Path out) throws Exception {
    List<Path> dirs;
    // Only subfolders of res are walked; loose files directly in res are not copied.
    try (Stream<Path> s = Files.list(res)) { dirs = s.filter(Files::isDirectory).sorted().collect(Collectors.toList()); }
    for (Path dir : dirs) {
      String name = dir.getFileName().toString();
      if (tooNew(name)) { log.println("drop dir " + res + "/" + name); continue; }
      List<Path> files;
      try (Stream<Path> s = Files.list(dir)) { files = s.sorted().collect(Collectors.toList()); }
      for (Path f : files) {
        Path o = out.resolve(name).resolve(f.getFileName().toString());
        Files.createDirectories(o.getParent());
        // Non-XML files such as images are copied as they are.
        if (!f.toString().endsWith(".xml")) { Files.copy(f, o, StandardCopyOption.REPLACE_EXISTING); continue; }
        if (name.startsWith("values")) filterValues(f, o);
        else Files.writeString(o, filterXmlFile(Files.readString(f), f));
      }
    }
  }

  static final Pattern ANDROID_REF = Pattern.compile("[@?]\\+?android:(?:([\\w-]+)/)?([\\w.]+)");

  /** false if the value names an android: resource that API 29 does not have. */
  static boolean refsKnown(String v) {
    Matcher m = ANDROID_REF.matcher(v);
    while (m.find()) {
      // A reference without type, like "?android:textColor", names an attr.
      String type = m.group(1) == null ? "attr" : m.group(1);
      // Ids are not checked, and a value beginning with "@+" skips every reference in it.
      if (type.equals("id") || v.startsWith("@+")) continue;
      // The first reference missing from fwPublic makes the whole value unknown.
      if (!fwPublic.contains(type + "/" + m.group(2))) return false;
    }
    return true;
  }

  static String expandMacros(String v) {
    // Up to five rounds, so macros naming macros are resolved while a cycle still stops: with m1 =
    // "@macro/m2" and m2 = "@color/x", "@macro/m1" becomes "@macro/m2", then "@color/x".
    for (int i = 0; i < 5 && v.contains("@macro/"); i++) {
      Matcher m = Pattern.compile("@macro/([\\w.]+)").matcher(v);
      StringBuilder sb = new StringBuilder();
      while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(macros.getOrDefault(m.group(1), m.group())));
      m.appendTail(sb);
      v = sb.toString();
    }
    return v;
  }

  static final Pattern ANDROID_ATTR = Pattern.compile("\\s+android:([\\w]+)\\s*=\\s*\"([^\"]*)\"");

  static String filterXmlFile(String text, Path f) {
    text = expandMacros(text);
    // "@+id/" makes aapt create the id where it is referenced.
    text = text.replaceAll("\"@id/", "\"@+id/");
    // Each android:name="value" is kept only if the attr is public in API 29 and its value's
    // references are known; a dropped one goes with its leading whitespace, which the pattern
    // includes.
    Matcher m = ANDROID_ATTR.matcher(text);
    StringBuilder sb = new StringBuilder();
    while (m.find()) {
      boolean known = fwPublic.contains("attr/" + m.group(1)) && refsKnown(m.group(2));
      if (!known) log.println("drop attr android:" + m.group(1) + "=\"" + m.group(2) + "\" in " + f);
      m.appendReplacement(sb, known ? Matcher.quoteReplacement(m.group()) : "");
    }
    m.appendTail(sb);
    return sb.toString();
  }

  /**
   * Counts non-positional specifiers such as %s, %d or %.2f; "%1$s" and "%%" do not match, so "%s
   * of %d" counts 2.
   */
  static final Pattern FORMAT = Pattern.compile("%(?!\\d+\\$)(?!%)[-#+ 0,(]*\\d*(\\.\\d+)?[a-zA-Z]");

  static void filterValues(Path f, Path o) throws Exception {
    Document d = parse(f);
    Element root = d.getDocumentElement();
    boolean changed = false;
    // children returns a copy, so elements can be removed or replaced while looping.
    for (Element e : children(root)) {
      String tag = e.getTagName(), name = e.getAttribute("name");
      expandMacrosIn(e);
      if (tag.equals("macro") || tag.equals("public") || tag.equals("overlayable") || tag.startsWith("staging-public")) {
        root.removeChild(e); changed = true; continue;
      }
      // <id name="x"/> becomes <item name="x" type="id"/>.
      if (tag.equals("id")) { rename(d, e, "item").setAttribute("type", "id"); changed = true; continue; }
      // <dimen name="x">50%</dimen> becomes an item of type dimen with format fraction.
      if (tag.equals("dimen") && e.getTextContent().trim().endsWith("%")) {
        Element n = rename(d, e, "item"); n.setAttribute("type", "dimen"); n.setAttribute("format", "fraction"); changed = true; continue;
      }
      // A library may not define an attr in the android namespace, so such a definition is dropped
      // whole.
      if (tag.equals("attr") && name.startsWith("android:")) { root.removeChild(e); changed = true; log.println("drop " + name + " in " + f); continue; }
      if (tag.equals("attr") || tag.equals("declare-styleable")) changed |= fixAttrs(tag.equals("attr") ? List.of(e) : children(e));
      if (tag.equals("declare-styleable")) {
        // Only the first child with a given name is kept.
        Set<String> seen = new HashSet<>();
        for (Element c : children(e)) {
          String cn = c.getAttribute("name");
          if (!seen.add(cn)) { e.removeChild(c); changed = true; log.println("drop duplicate attr " + cn + " in " + name); continue; }
          if (cn.startsWith("android:")) {
            if (!fwPublic.contains("attr/" + cn.substring(8))) { e.removeChild(c); changed = true; log.println("drop " + cn + " in styleable " + name); continue; }
            // A public android: attr stays as a bare reference; its format and enum or flag values
            // are removed.
            if (c.hasAttribute("format") || c.hasChildNodes()) { c.removeAttribute("format"); while (c.getFirstChild() != null) c.removeChild(c.getFirstChild()); changed = true; }
          }
        }
        // Styleables skip the text check and format checks below.
        continue;
      }
      if (tag.equals("style")) {
        // An unknown parent is removed rather than the style, so the style keeps its own items.
        if (e.hasAttribute("parent") && !refsKnown(e.getAttribute("parent"))) { log.println("drop parent of style " + name); e.removeAttribute("parent"); changed = true; }
        for (Element c : children(e)) {
          String cn = c.getAttribute("name");
          if ((cn.startsWith("android:") && !fwPublic.contains("attr/" + cn.substring(8))) || !refsKnown(c.getTextContent())) {
            e.removeChild(c); changed = true; log.println("drop item " + cn + " in style " + name);
          }
        }
        continue;
      }
      // Any other resource whose text names an unknown android: resource is dropped entirely.
      if (!refsKnown(e.getTextContent())) { root.removeChild(e); changed = true; log.println("drop " + tag + " " + name + " in " + f); continue; }
      if (tag.equals("string") && !e.hasAttribute("formatted")) {
        Matcher m = FORMAT.matcher(e.getTextContent());
        int n = 0;
        while (m.find()) n++;
        // Strings with two or more non-positional specifiers get formatted="false"; with one or
        // none nothing changes.
        if (n > 1) { e.setAttribute("formatted", "false"); changed = true; }
      }
    }
    String text = Files.readString(f);
    // Unchanged files are copied as text, keeping their formatting and comments, which write would
    // lose.
    if (changed || text.contains("@macro/")) write(d, o); else Files.writeString(o, text);
  }

  /** aapt v1 wants the format of an attr with enum or flag values said, and knows no min/max. */
  static boolean fixAttrs(List<Element> attrs) {
    boolean changed = false;
    for (Element a : attrs) {
      // Both min and max are removed when present.
      for (String mm : List.of("min", "max")) if (a.hasAttribute(mm)) { a.removeAttribute(mm); changed = true; }
      List<Element> kids = children(a);
      // The format comes from the first child: an attr whose first child is <flag> gets "flags",
      // any other gets "enum"; a set format is kept.
      if (!kids.isEmpty() && !a.hasAttribute("format")) { a.setAttribute("format", kids.get(0).getTagName().equals("flag") ? "flags" : "enum"); changed = true; }
    }
    return changed;
  }

  static void expandMacrosIn(Node n) {
    // Text nodes and attribute values of every node below n are expanded in place.
    if (n instanceof Text t && t.getData().contains("@macro/")) t.setData(expandMacros(t.getData()));
    if (n instanceof Element e) {
      NamedNodeMap at = e.getAttributes();
      for (int i = 0; i < at.getLength(); i++) { Attr x = (Attr) at.item(i); if (x.getValue().contains("@macro/")) x.setValue(expandMacros(x.getValue())); }
    }
    for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) expandMacrosIn(c);
  }

  static Element rename(Document d, Element e, String tag) {
    Element n = d.createElement(tag);
    NamedNodeMap at = e.getAttributes();
    // Attributes are copied, name included, so the caller only adds type and format.
    for (int i = 0; i < at.getLength(); i++) n.setAttribute(at.item(i).getNodeName(), at.item(i).getNodeValue());
    while (e.getFirstChild() != null) n.appendChild(e.getFirstChild());
    // Each appendChild moves the first child, so the loop ends with e empty before it is replaced.
    e.getParentNode().replaceChild(n, e);
    return n;
  }

  // ---------- 3. manifest and assets ----------
  static String manifestPackage(Path man) throws Exception {
    String p = parse(man).getDocumentElement().getAttribute("package");
    // An absent package attribute gives "", turned into null.
    return p.isEmpty() ? null : p;
  }

  static void mergeManifest(List<Lib> libs) throws Exception {
    Document app = parse(base.resolve("src/main/AndroidManifest.xml"));
    // The parser is not namespace-aware, so "android:name" is read as a plain attribute name.
    Element application = (Element) app.getElementsByTagName("application").item(0);
    Map<String, Element> have = new HashMap<>();
    // Elements without android:name are keyed under "".
    for (Element e : children(application)) have.put(e.getAttribute("android:name"), e);
    for (Lib l : libs) {
      Path man = l.dir.resolve("AndroidManifest.xml");
      if (!Files.exists(man)) continue;
      Document d = parse(man);
      String pkg = d.getDocumentElement().getAttribute("package");
      NodeList apps = d.getElementsByTagName("application");
      if (apps.getLength() == 0) continue;
      for (Element e : children((Element) apps.item(0))) {
        String name = e.getAttribute("android:name");
        // ".Foo" in package com.example becomes com.example.Foo.
        if (name.startsWith(".")) name = pkg + name;
        // activities, and the Firebase components (their registrars' meta-data joined, as the manifest merger does)
        boolean firebase = name.startsWith("com.google.firebase.") && !e.getTagName().equals("activity");
        // Only activities and non-activity components whose name starts with com.google.firebase.
        // are merged.
        if (!e.getTagName().equals("activity") && !firebase) continue;
        Element c = (Element) app.importNode(e, true);
        stripForeignAttrs(c);
        if (have.containsKey(name)) {
          // For a Firebase component already present, only its meta-data children are added to the
          // existing element; a repeated activity is skipped.
          if (firebase) for (Element m : children(c)) if (m.getTagName().equals("meta-data")) have.get(name).appendChild(m);
          continue;
        }
        have.put(name, c);
        c.setAttribute("android:name", name);
        // Only android:theme is tested; a theme naming an android: style unknown to API 29 is
        // removed.
        for (String attr : List.of("android:theme", "android:exported")) if (attr.equals("android:theme") && !refsKnown(c.getAttribute(attr))) c.removeAttribute(attr);
        application.appendChild(c);
      }
    }
    Path out = target.resolve("merged/AndroidManifest.xml");
    Files.createDirectories(out.getParent());
    write(app, out);
    // The placeholder is replaced in the written text, covering every attribute at once.
    Files.writeString(out, Files.readString(out).replace("${applicationId}", appPkg));
  }

  static void stripForeignAttrs(Element e) {
    NamedNodeMap at = e.getAttributes();
    // Walks backwards because removing an attribute shifts the later indices; every prefixed
    // attribute but android:, xmlns: declarations included, is removed, in children too.
    for (int i = at.getLength() - 1; i >= 0; i--) {
      String n = at.item(i).getNodeName();
      if (n.contains(":") && !n.startsWith("android:")) e.removeAttribute(n);
    }
    for (Element c : children(e)) stripForeignAttrs(c);
  }

  static void mergeAssets(List<Lib> libs) throws IOException {
    Path out = target.resolve("merged/assets");
    deleteTree(out);
    Files.createDirectories(out);
    List<Path> srcs = new ArrayList<>();
    // The app's assets come first and an existing file is never overwritten, so the app wins, then
    // libraries in ga order.
    srcs.add(base.resolve("src/main/assets"));
    for (Lib l : libs) srcs.add(l.dir.resolve("assets"));
    for (Path src : srcs) {
      if (!Files.isDirectory(src)) continue;
      try (Stream<Path> s = Files.walk(src)) {
        for (Path f : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
          Path o = out.resolve(src.relativize(f).toString());
          if (Files.exists(o)) continue;
          Files.createDirectories(o.getParent());
          Files.copy(f, o);
        }
      }
    }
  }

  // ---------- 4. aapt and R ----------
  static void runAapt(List<Path> resDirs, boolean last) throws Exception {
    Path gen = target.resolve("generated-sources/r"), rtxt = target.resolve("r-txt");
    // R.java sources from the previous pass, library R files included, are removed first.
    deleteTree(gen);
    Files.createDirectories(gen); Files.createDirectories(rtxt);
    List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
        "-M", target.resolve("merged/AndroidManifest.xml").toString(), "-I", fwRes,
        "-J", gen.toString(), "-F", target.resolve("resources.ap_").toString(), "--output-text-symbols", rtxt.toString(),
        "-A", target.resolve("merged/assets").toString()));
    Path appRes = base.resolve("src/main/res");
    // The app's res is passed before every library folder, and the stub folder comes last.
    if (Files.isDirectory(appRes)) { cmd.add("-S"); cmd.add(appRes.toString()); }
    for (Path r : resDirs) { cmd.add("-S"); cmd.add(r.toString()); }
    Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    // All output is read before waitFor, so aapt cannot block on a full pipe.
    String out = new String(p.getInputStream().readAllBytes());
    int rc = p.waitFor();
    Files.writeString(target.resolve("aapt.log"), out);
    if (rc != 0) {
      // "rror" catches both "error" and "Error"; at most 60 lines are printed, the full text being
      // in aapt.log.
      System.err.println(out.lines().filter(l -> l.contains("rror") || l.contains("ERROR")).limit(60).collect(Collectors.joining("\n")));
      throw new IllegalStateException("aapt failed (" + rc + "), see target/aapt.log");
    }
  }

  /** "type name" -> value (for "int[] styleable X" the key is "int[] X"). */
  static Map<String, String> readRTxt(Path f) throws IOException {
    Map<String, String> m = new LinkedHashMap<>();
    for (String line : Files.readAllLines(f)) {
      // "int color foo 0x7f010000" gives key "color foo"; limit 4 keeps the whole "{ ... }" of
      // "int[] styleable Foo { ... }" as the value, under "int[] Foo".
      String[] p = line.split(" ", 4);
      // Lines with fewer than four parts are skipped.
      if (p.length < 4) continue;
      if (p[0].equals("int[]")) m.put("int[] " + p[2], p[3]);
      else m.put(p[1] + " " + p[2], p[3]);
    }
    return m;
  }

  static void writeStubs(Path stubs, Set<String> lost) throws IOException {
    StringBuilder v = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
    for (String k : lost) {
      // Keys are "type name", as built by readRTxt.
      String type = k.substring(0, k.indexOf(' ')), name = k.substring(k.indexOf(' ') + 1);
      switch (type) {
        case "color" -> v.append("  <color name=\"").append(name).append("\">#FF000000</color>\n");
        case "dimen" -> v.append("  <dimen name=\"").append(name).append("\">0dp</dimen>\n");
        case "string" -> v.append("  <string name=\"").append(name).append("\"></string>\n");
        case "bool" -> v.append("  <bool name=\"").append(name).append("\">false</bool>\n");
        case "integer" -> v.append("  <integer name=\"").append(name).append("\">0</integer>\n");
        case "style" -> v.append("  <style name=\"").append(name).append("\"/>\n");
        case "attr" -> v.append("  <attr name=\"").append(name).append("\" format=\"reference\"/>\n");
        case "id" -> v.append("  <item type=\"id\" name=\"").append(name).append("\"/>\n");
        case "drawable" -> v.append("  <drawable name=\"").append(name).append("\">#00000000</drawable>\n");
        case "array" -> v.append("  <array name=\"").append(name).append("\"/>\n");
        case "plurals" -> v.append("  <plurals name=\"").append(name).append("\"><item quantity=\"other\"></item></plurals>\n");
        case "fraction" -> v.append("  <item type=\"fraction\" name=\"").append(name).append("\">100%</item>\n");
        // An unknown type is logged and left out; continue skips the "stub" line.
        default -> { log.println("no stub for lost " + k); continue; }
      }
      log.println("stub " + k);
    }
    v.append("</resources>\n");
    Files.createDirectories(stubs.resolve("values"));
    Files.writeString(stubs.resolve("values/stubs.xml"), v);
  }

  static void writeLibR(String pkg, Map<String, String> syms, Map<String, String> app) throws IOException {
    Map<String, StringBuilder> types = new TreeMap<>();
    for (String k : syms.keySet()) {
      String type, name, value;
      if (k.startsWith("int[] ")) {
        type = "styleable"; name = k.substring(6);
        // The array is taken from the app's final R.txt, so its attr ids match the resources.ap_
        // aapt produced.
        value = app.get(k);
        if (value == null) { log.println("R " + pkg + ": no styleable " + name); value = "{ }"; }
        types.computeIfAbsent(type, t -> new StringBuilder()).append("    public static final int[] ").append(name).append(" = ").append(value).append(";\n");
        continue;
      }
      type = k.substring(0, k.indexOf(' ')); name = k.substring(k.indexOf(' ') + 1);
      value = app.get(k);
      if (value == null && type.equals("styleable")) {
        // An index like "Foo_android_text" missing from the app is looked up as "Foo_text", then
        // set to -1.
        value = app.get("styleable " + name.replace("_android_", "_"));
        if (value == null) value = "-1";
      }
      // Any other missing symbol is logged and becomes 0.
      if (value == null) { log.println("R " + pkg + ": no " + k); value = "0"; }
      types.computeIfAbsent(type, t -> new StringBuilder()).append("    public static final int ").append(name).append(" = ").append(value).append(";\n");
    }
    StringBuilder sb = new StringBuilder("package ").append(pkg).append(";\n\n/** Generated by tools/AarPrep.java with the app's ids. */\npublic final class R {\n");
    // types is a TreeMap, so nested classes are written in alphabetical order.
    for (Map.Entry<String, StringBuilder> e : types.entrySet())
      sb.append("  public static final class ").append(e.getKey()).append(" {\n").append(e.getValue()).append("  }\n");
    sb.append("}\n");
    Path f = target.resolve("generated-sources/r").resolve(pkg.replace('.', '/')).resolve("R.java");
    Files.createDirectories(f.getParent());
    Files.writeString(f, sb);
  }

  static void writeTestConfig() throws IOException {
    Path f = target.resolve("test-classes/com/android/tools/test_config.properties");
    Files.createDirectories(f.getParent());
    // Robolectric finds the merged manifest, resources, assets and package here.
    Files.writeString(f, "android_merged_manifest=" + target.resolve("merged/AndroidManifest.xml") + "\n"
        + "android_resource_apk=" + target.resolve("resources.ap_") + "\n"
        + "android_merged_assets=" + target.resolve("merged/assets") + "\n"
        + "android_custom_package=" + appPkg + "\n");
  }

  // ---------- helpers ----------
  static Document parse(Path f) throws Exception {
    // The default factory is not namespace-aware, so prefixed names stay literal throughout.
    DocumentBuilderFactory f2 = DocumentBuilderFactory.newInstance();
    return f2.newDocumentBuilder().parse(f.toFile());
  }

  static void write(Document d, Path o) throws Exception {
    StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
    serialize(d.getDocumentElement(), sb);
    Files.writeString(o, sb.append('\n'));
  }

  static void serialize(Node n, StringBuilder sb) {
    // CDATA is tested before Text because a CDATASection is also a Text; comments and processing
    // instructions are dropped.
    if (n instanceof CDATASection c) { sb.append("<![CDATA[").append(c.getData()).append("]]>"); return; }
    if (n instanceof Text t) { sb.append(esc(t.getData(), false)); return; }
    if (!(n instanceof Element e)) return;
    sb.append('<').append(e.getTagName());
    NamedNodeMap at = e.getAttributes();
    for (int i = 0; i < at.getLength(); i++) sb.append(' ').append(at.item(i).getNodeName()).append("=\"").append(esc(at.item(i).getNodeValue(), true)).append('"');
    // An element without children, text included, is written self-closed.
    if (!e.hasChildNodes()) { sb.append("/>"); return; }
    sb.append('>');
    for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) serialize(c, sb);
    sb.append("</").append(e.getTagName()).append('>');
  }

  static String esc(String s, boolean attr) {
    // "&" is replaced first, so the entities added after it are not escaped twice.
    s = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    return attr ? s.replace("\"", "&quot;") : s;
  }

  static List<Element> children(Element e) {
    List<Element> l = new ArrayList<>();
    // A new list of element children only, so callers may remove nodes while looping.
    for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) if (n instanceof Element) l.add((Element) n);
    return l;
  }

  static void deleteTree(Path p) throws IOException {
    if (!Files.exists(p)) return;
    // Reverse order visits files before their folders, so every folder is empty when deleted.
    try (Stream<Path> s = Files.walk(p)) { for (Path x : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(x); }
  }
}
