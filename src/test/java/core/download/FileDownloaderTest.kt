/*
 * Downloads files that StubServer serves through DownLoadManager.downloadBlock and compares the
 * bytes on disk with what was served.
 */
package core.download

import okhttp3.HttpUrl.Companion.toHttpUrl
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.server.StubServer

@RunWith(RobolectricTestRunner::class)
class FileDownloaderTest {
    private val server = StubServer.start()

    @After
    fun tearDown() {
        server.stop()
    }

    @Test
    fun interruptedDownloadResumesAfterWhatIsOnDisk() {
        // Bytes run from 1 to 251 and are never 0, so they differ from the zero-filled part
        // already on disk.
        val content = ByteArray(20_000) { (it % 251 + 1).toByte() }
        server.addVersion("com.lanrolor.holosens.op", 2, "", "app.apk", content)
        DownLoadManager.init(RuntimeEnvironment.getApplication())
        val url = server.baseUrl() + "admin/update/files/app.apk"
        // The journal for the URL holds the partial file and the total length; 5,000 zero bytes
        // and a total of 20,000 make the download look stopped after 5,000 bytes.
        val journal = DownLoadManager.getFileJournal(url.toHttpUrl())
        journal.file.writeBytes(ByteArray(5_000))
        journal.total = content.size.toLong()

        val file = runBlocking { DownLoadManager.downloadBlock(url) }!!

        // Expected: the 5,000 zeros kept, then content from byte 5,000 on; a download from byte 0
        // would not leave the zeros.
        assertArrayEquals(ByteArray(5_000) + content.copyOfRange(5_000, content.size), file.readBytes())
    }

    @Test
    fun fileWhoseNameHasNoDotIsDownloaded() {
        // The served name, app, has no dot.
        server.addVersion("com.lanrolor.holosens.op", 2, "", "app", byteArrayOf(1, 2, 3))
        DownLoadManager.init(RuntimeEnvironment.getApplication())
        val file = runBlocking { DownLoadManager.downloadBlock(server.baseUrl() + "admin/update/files/app") }!!
        assertArrayEquals(byteArrayOf(1, 2, 3), file.readBytes())
    }
}
