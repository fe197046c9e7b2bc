/*
 * Zips one generated minute file with a password through Zip4jImpl, unzips it with the same
 * password, and checks that the bytes come back unchanged.
 */
package com.obdero.extern.zip4j;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** The zip step of the record upload: a minute file zipped with a password comes back whole. */
@RunWith(RobolectricTestRunner.class)
public class Zip4jImplTest {

    @Test
    public void zipWithPasswordUnzipsToTheSameBytes() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File dir = new File(context.getFilesDir(), "minutes");
        // mkdirs returns false if the folder already exists, so the test needs an empty files
        // folder.
        assertTrue(dir.mkdirs());
        byte[] samples = new byte[3000];
        // Each byte is i*7 truncated to a byte; i = 40 gives 280, which is stored as 24. The
        // pattern catches reordered or dropped bytes.
        for (int i = 0; i < samples.length; i++) samples[i] = (byte) (i * 7);
        File minute = new File(dir, "20261216_0915.ecg");
        Files.write(minute.toPath(), samples);

        File zip = new File(context.getCacheDir(), "upload.zip");
        Zip4jImpl zipper = new Zip4jImpl();
        assertTrue(zipper.zip(minute, zip, "secret"));

        File out = new File(context.getCacheDir(), "out");
        // The unzipped file is looked up by the entry's name, the minute file's own name, under
        // out.
        zipper.unzip(zip, out.getPath(), "secret");
        assertArrayEquals(samples, Files.readAllBytes(new File(out, minute.getName()).toPath()));
    }
}
