/*
 * Extracts every entry of a zip file into a target folder, creating folders as needed and
 * overwriting existing files.
 */
package ee.Belderex.SpotlightRoomEscape.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

public class DecompressFast {
    private final String zipPath;
    private final String targetDir;

    public DecompressFast(String zipPath, String targetDir) {
        this.zipPath = zipPath;
        this.targetDir = targetDir;
    }

    public void unzip() throws IOException {
        File target = new File(targetDir).getCanonicalFile();
        try (ZipFile zip = new ZipFile(zipPath)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File file = new File(target, entry.getName()).getCanonicalFile();
                // Canonical paths resolve .. and links first, so an entry like ../x that lands
                // outside the folder, or on the folder itself, is refused. The trailing separator
                // stops a sibling such as levels2 passing for levels. Files written before a
                // refusal stay.
                if (!file.getPath().startsWith(target.getPath() + File.separator)) {
                    throw new IOException("Zip entry outside the target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    FileUtils.forceMkdir(file);
                    continue;
                }
                // Needed because archives may list a file without its folder entry, as with
                // images/door.txt in the tests.
                FileUtils.forceMkdir(file.getParentFile());
                try (InputStream in = zip.getInputStream(entry); OutputStream out = new FileOutputStream(file)) {
                    IOUtils.copy(in, out);
                }
            }
        }
    }
}
