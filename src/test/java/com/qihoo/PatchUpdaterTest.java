package com.qihoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.qihoo.update.model.UpdateInfo;

import io.sigpipe.jbsdiff.Diff;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PatchUpdaterTest {
    @Rule public TemporaryFolder dir = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private final byte[] oldApk = "old apk body, version one".repeat(50).getBytes();
    private final byte[] newApk = "new apk body, version two!".repeat(50).getBytes();

    @Test
    public void fullApkWithMatchingMd5GoesToInstaller() throws Exception {
        File apk = write("game.apk", newApk);
        UpdateInfo info = info("game.apk", md5(newApk), null, apk);

        install(new PatchUpdater(), info);

        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals(apk.getPath(), installer.getData().getPath());
        assertEquals("application/vnd.android.package-archive", installer.getType());
    }

    @Test
    public void patchIsMergedOnInstalledApkVerifiedAndInstalledThenDeleted() throws Exception {
        File patch = write("game.patch", diff(oldApk, newApk));
        File out = new File(dir.getRoot(), "merged.apk");
        UpdateInfo info = info("game.patch", md5(newApk), patch, out);

        install(PatchUpdater.getInstance(), info);

        assertEquals(out.getPath(), shadowOf(app).getNextStartedActivity().getData().getPath());
        assertEquals(md5(newApk), md5(Files.readAllBytes(out.toPath())));
        assertFalse(patch.exists());
    }

    @Test
    public void failedMergeOrWrongMd5InstallsNothingAndReportsIt() throws Exception {
        File out = new File(dir.getRoot(), "merged.apk");
        PatchUpdater updater = new PatchUpdater();
        install(updater, info("a.patch2", md5(newApk), write("a.patch2", "not a patch".getBytes()), out));
        install(updater, info("b.patch", md5(oldApk), write("b.patch", diff(oldApk, newApk)), out));
        install(updater, info("c.apk", md5(oldApk), null, write("c.apk", newApk)));

        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(out.exists());
        long reports = ShadowLog.getLogsForTag("DiffUpdate").stream()
                .filter(l -> l.msg.startsWith("mergeApk failed")).count();
        assertEquals(2, reports);
    }

    private void install(PatchUpdater updater, UpdateInfo info) {
        updater.install(app, info);
        shadowOf(updater.installThread.getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private UpdateInfo info(String fileName, String md5, File patch, File apk) throws Exception {
        UpdateInfo info = new UpdateInfo();
        info.fileName = fileName;
        info.md5 = md5;
        info.patchPath = patch == null ? null : patch.getPath();
        info.oldApkPath = write("installed.apk", oldApk).getPath();
        info.apkPath = apk.getPath();
        return info;
    }

    private File write(String name, byte[] data) throws Exception {
        File file = new File(dir.getRoot(), name);
        Files.write(file.toPath(), data);
        return file;
    }

    private static byte[] diff(byte[] from, byte[] to) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Diff.diff(from, to, out);
        return out.toByteArray();
    }

    private static String md5(byte[] data) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
    }
}
