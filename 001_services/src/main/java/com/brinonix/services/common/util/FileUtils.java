/*
 * Locates files and classpath resources by path, opens streams to them, and creates or deletes
 * directories, returning null or false on failure instead of throwing. Lookup runs from find to a
 * per-directory step that tries the filesystem first and then the classpath. Each attempt is
 * logged through the ok and fail helpers at fine-grained levels. deleteRecursively collects
 * directories in one pass and removes them in reverse, using delete for every single entry.
 */
package com.brinonix.services.common.util;

import com.brinonix.services.common.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FileUtils {
    private static final Logger log = Logger.getLogger(FileUtils.class.getName());

    private FileUtils() {
        // Throwing here stops even reflective instantiation, since every member is static.
        throw new Error("static-only class");
    }

    /**
     * Used whenever a caller passes no search list. It holds only the working directory "." and is
     * unmodifiable, so no caller can change the default for everyone.
     */
    public static final List<String> SEARCH_DEFAULT;
    static {
        List<String> list = new ArrayList<String>();
        list.add(".");
        SEARCH_DEFAULT = Collections.unmodifiableList(list);
    }

    /**
     * Successes log at FINE and misses at FINER. Each is guarded by isLoggable, so the message
     * string is only built when it would be written.
     */
    private static void ok(String origin, String path) {
        if(log.isLoggable(Level.FINE))
            log.log(Level.FINE, origin + ": " + path + ": success");
    }

    private static void ok(String origin, File file) {
        if(log.isLoggable(Level.FINE))
            log.log(Level.FINE, origin + ": " + file.toString() + ": success");
    }

    private static void fail(String origin, String path, String comment) {
        if(log.isLoggable(Level.FINER))
            log.log(Level.FINER, origin + ": " + path + ": " + comment);
    }

    private static void fail(String origin, File file, String comment) {
        if(log.isLoggable(Level.FINER))
            log.log(Level.FINER, origin + ": " + file.toString() + ": " + comment);
    }

    /**
     * At FINEST the full stack trace is logged; otherwise, if FINE is enabled, only the
     * exception's toString is appended to the message.
     */
    private static void fail(String origin, String path, Exception ex) {
        if(log.isLoggable(Level.FINEST))
            log.log(Level.FINEST, origin + ": " + path, ex);
        else if(log.isLoggable(Level.FINE))
            log.log(Level.FINE, origin + ": " + path + ": " + ex);
    }

    /**
     * Returns null instead of throwing when the URI cannot become a URL, and find and findFile
     * pass that null on as not found.
     */
    public static URL toURL(File file) {
        try {
            return file.toURI().toURL();
        } catch(MalformedURLException mue) {
            log.log(Level.WARNING, "Unable to convert file [" + file + "] to a URL", mue);
            return null;
        }
    }

    public static URL find(String path) {
        return find(path, SEARCH_DEFAULT);
    }

    public static URL find(String path, List<String> search) {
        if(TextUtils.isEmpty(path))
            return null;

        File file = new File(path);
        // An absolute path skips the search list and the classpath and is only checked on disk.
        if(file.isAbsolute()) {
            if(file.exists()) {
                ok("find: absolute", path);
                return toURL(file);
            } else {
                fail("find: absolute", path, "not found");
                return null;
            }
        }


        // A null or empty list falls back to SEARCH_DEFAULT. Directories are tried in list order
        // and the first hit wins.
        List<String> searchPath = (search == null || search.isEmpty()) ? SEARCH_DEFAULT : search;
        for(String dir : searchPath) {
            URL url = find(path, dir);
            if(url != null)
                return url;
        }
        fail("find", path, "search path exhausted");
        return null;
    }

    /**
     * Within one directory the filesystem is tried before the classpath.
     */
    private static URL find(String path, String dir) {
        URL fileURL = findFile(path, dir);
        return (fileURL != null) ? fileURL : findResource(path, dir);
    }

    public static URL findFile(String path, String dir) {
        File file = new File(dir, path);
        if(file.exists()) {
            ok("find: file", file);
            return toURL(file);
        } else {
            fail("find: file", file, "not found");
            return null;
        }
    }

    private static URL findResource(String path, String dir) {
        return findResource(new File(dir, path).getPath());
    }

    /**
     * A leading dot returns null. So with the default "." directory, the name built by
     * findResource(path, dir), such as "./conf/app.xml", never reaches the classpath.
     */
    public static URL findResource(String name) {
        if(TextUtils.isEmpty(name)) return null;

        if(name.charAt(0) == '.')
            return null;

        // Prefixing '/' makes Class.getResource resolve from the classpath root instead of from
        // this class's package.
        if(!(new File(name).isAbsolute()))
            name = "/" + name;

        URL url = FileUtils.class.getResource(name);
        if(url != null) {
            ok("find: resource", name);
            return url;
        } else {
            fail("find: resource", name, "not found");
            return null;
        }
    }

    public static InputStream openInputStream(String path) {
        return openInputStream(path, SEARCH_DEFAULT);
    }

    /**
     * The caller owns the returned stream and must close it. Null means either nothing was found
     * or opening failed, and both cases are logged at WARNING.
     */
    public static InputStream openInputStream(String path, List<String> search) {
        URL url = find(path, search);
        if(url == null) {
            log.warning("Unable to find [" + path + ']');
            return null;
        }

        try {
            return url.openStream();
        } catch(IOException ioe) {
            log.log(Level.WARNING, "Unable to open [" + url + ']', ioe);
            return null;
        }
    }

    public static InputStream openResource(String path) {
        // The path is passed unchanged, so a name without a leading '/' resolves relative to this
        // class's package, unlike in findResource.
        InputStream is = FileUtils.class.getResourceAsStream(path);
        if(is != null) {
            ok("openInputStream: resource", path);
            return is;
        } else {
            fail("openInputStream: resource", path, "NOT FOUND");
            return null;
        }
    }

    /**
     * Returns true only if the directory exists afterwards. A null argument, an existing
     * non-directory, a false result from File.mkdirs or an exception such as SecurityException all
     * give false.
     */
    public static boolean mkdirs(File dir){
        if(dir == null)  return false;
        if(dir.isDirectory()) return true;
        String path = dir.getPath();
        if(dir.exists()) {
            fail("mkdirs", path, "already exists, but is not a directory");
            return false;
        }
        try {
            if(dir.mkdirs()) {
                // Rechecking isDirectory catches the case where mkdirs reports success but no
                // directory is present.
                if(dir.isDirectory()) {
                    ok("mkdirs", path);
                    return true;
                } else {
                    fail("mkdirs", path, "mkdirs succeeded, but still no directory?!");
                    return false;
                }
            } else {
                fail("mkdirs", path, "mkdirs returned false");
            }
        } catch(Exception ex) {
            fail("mkdirs", dir.getPath(), ex);
        }
        return false;
    }

    /**
     * File.delete returns false for a non-empty directory or a missing file. Exceptions are
     * caught, so this method never throws.
     */
    public static boolean delete(File file) {
        if(file == null) return false;
        String path = file.getPath();
        try {
            if(file.delete()) {
                ok("delete", path);
                return true;
            } else {
                fail("delete", path, "delete returned false");
            }
        } catch(Exception ex) {
            fail("delete", path, ex);
        }
        return false;
    }

    public static boolean deleteRecursively(File top) {
        if(top == null) return false;
        if(!top.isDirectory()) return delete(top);

        List<File> cleaned = new ArrayList<File> ();
        List<File> todo = new ArrayList<File> ();
        todo.add(top);
        int errors = 0;
        while(!todo.isEmpty()) {
            File dir = todo.remove(0);
            File[] files = dir.listFiles();
            // listFiles() returns null when the directory cannot be read
            if(files == null) {
                errors++;
            } else {
                for(File file : files) {
                    // Symbolic links to directories are deleted as links rather than entered, so
                    // their targets' contents are not walked.
                    if(file.isDirectory() && !Files.isSymbolicLink(file.toPath()))
                        todo.add(file);
                    else if ( !delete(file))
                        errors++;
                }
            }
            // An unreadable directory is still recorded, so its delete is attempted later and, if
            // it still holds files, counts a second error.
            cleaned.add(dir);
        }
        // Deleting from the end of cleaned removes the deepest directories first. For top/a/b,
        // cleaned is [top, a, b], and deletion runs b, a, top, each now empty because its files
        // went in the first pass.
        while(!cleaned.isEmpty()) {
            File dir = cleaned.remove(cleaned.size()-1);
            if(!delete(dir))
                errors++;
        }

        return (errors == 0);
    }
}
