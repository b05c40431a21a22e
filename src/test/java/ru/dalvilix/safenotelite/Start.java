/*
 * Optionally fills the notes folder, launches the app through the shared start(), prints every
 * text in the window and renders the decor view into a PNG. The bitmap takes the decor view's
 * laid-out width and height, so start() must have laid out the window first, or createBitmap
 * throws on a zero size. NATIVE graphics mode is what makes draw produce real pixels.
 */
package ru.dalvilix.safenotelite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/**
 * The start: launches the app as Android does, prints the texts on its screen and writes
 * target/start.png. -Dnotes=/path copies a prepared notes tree into the notes folder first.
 * Run: mvn -B test -Dtest=Start
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTest {

    @Test
    public void screen() throws Exception {
        String src = System.getProperty("notes");
        if (src != null && !src.isEmpty()) {
            Path from = Paths.get(src), to = notes().toPath();
            // Files.walk visits a folder before its contents, so copying a folder first creates it
            // empty under the notes folder, and its files follow along the same relative paths. A
            // file that already exists is replaced.
            try (java.util.stream.Stream<Path> s = Files.walk(from)) {
                for (Path p : (Iterable<Path>) s::iterator)
                    if (!p.equals(from)) Files.copy(p, to.resolve(from.relativize(p).toString()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        start();
        View d = a.getWindow().getDecorView();
        System.out.println("--- screen texts ---\n" + texts(d) + "--------------------");
        Bitmap b = Bitmap.createBitmap(d.getWidth(), d.getHeight(), Bitmap.Config.ARGB_8888);
        d.draw(new Canvas(b));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png.getAbsolutePath());
    }
}
