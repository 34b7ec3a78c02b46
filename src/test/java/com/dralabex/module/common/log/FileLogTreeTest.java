/*
 * End-to-end test of file logging against the stub server. A FileLogTree with a fixed unique name
 * is installed, entries are written on the IO thread and zipped, and the zip is sent with
 * postLogFile. The last upload the server recorded is then checked for its id, file name and entry
 * text, and the local zip must be gone afterwards.
 */
package com.dralabex.module.common.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dralabex.module.common.LibCommonTestCtx;
import com.dralabex.module.common.other.CommonConstants;
import com.dralabex.module.common.thread.IOThread;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubserver.CommonApi;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileLogTreeTest {

    @Test
    public void logIsWrittenZippedAndUploadedToTheFeedbackServer() throws Exception {
        StubServer.start();
        LibCommonTestCtx.init();
        // The timestamp keeps the id, and so the zip name and the upload, apart from anything left
        // by earlier runs.
        final String logId = "user7" + System.currentTimeMillis();
        LogUtils.init(new FileLogTree() {
            @Override
            public String generateLogUniqueName() {
                return logId;
            }
        });

        LogUtils.i("FileLogTreeTest", "route planned to Lyon");
        // Debug-level lines must not reach the file, which the assertion on "debug lines" checks.
        LogUtils.d("FileLogTreeTest", "debug lines stay out of the file");
        // Waits until a task posted after the log calls has run on IOThread. The test relies on
        // the writes queued before that task being finished before the logs are zipped.
        CountDownLatch written = new CountDownLatch(1);
        IOThread.post(written::countDown);
        assertTrue(written.await(10, TimeUnit.SECONDS));

        LogUtils.prepareLogZip();
        File zip = new File(FileLogTree.getZipLogPath(logId + ".zip"));
        assertTrue(zip.exists());

        // The stub server's upload list is kept between tests, so the count is compared with its
        // value before posting.
        int before = CommonApi.logUploads().size();
        FileLogTree.postLogFile(true);

        List<CommonApi.LogUpload> uploads = CommonApi.logUploads();
        assertEquals(before + 1, uploads.size());
        CommonApi.LogUpload upload = uploads.get(uploads.size() - 1);
        assertEquals(logId, upload.id);
        assertEquals(logId + ".zip", upload.fileName);
        StringBuilder logText = new StringBuilder();
        // Joins the text of every zip entry. The written line takes the form "tag: message".
        for (byte[] entry : upload.entries.values()) {
            logText.append(new String(entry, StandardCharsets.UTF_8));
        }
        assertTrue(logText.toString(), logText.toString().contains("FileLogTreeTest: route planned to Lyon"));
        assertFalse(logText.toString().contains("debug lines"));
        // the server took it ({"status":200}), so the local zip is gone
        assertFalse(zip.exists());
        // The directory name ends with the app type that LibCommonTestCtx supplies.
        assertTrue(new File(CommonConstants.Dralabex_DIR).getPath().endsWith("popular"));
    }
}
