// Build step: Maven puts no AAR on a class path. For each pair of arguments (a folder of .aar files, a class folder)
// it writes the entries of each AAR's classes.jar and libs/*.jar into that class folder.
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class Aars {
    public static void main(String[] args) throws IOException {
        for (int i = 0; i < args.length; i += 2) {
            Path classes = Paths.get(args[i + 1]);
            for (File aar : new File(args[i]).listFiles()) {
                try (ZipFile zip = new ZipFile(aar)) {
                    for (ZipEntry jar : Collections.list(zip.entries())) {
                        if (jar.getName().equals("classes.jar") || jar.getName().matches("libs/[^/]+\\.jar")) {
                            ZipInputStream in = new ZipInputStream(zip.getInputStream(jar));
                            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                                if (e.isDirectory()) continue;
                                Path out = classes.resolve(e.getName());
                                Files.createDirectories(out.getParent());
                                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                            }
                        }
                    }
                }
            }
        }
    }
}
