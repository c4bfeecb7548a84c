/*
 * Checks that ResultCallAdapterFactory turns a Retrofit suspend call into a Result in each of
 * three cases, a parsed body, an HTTP error and a failed connection, with none of them throwing.
 */
package core.common.network

import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ResultCallAdapterFactoryTest {
    interface Api {
        @GET("token.json")
        suspend fun token(): Result<String>
    }

    /**
     * Builds the API against the given MockWebServer with Gson, the adapter under test and the
     * app's OkHttp client.
     */
    private fun api(server: MockWebServer): Api = Retrofit.Builder().baseUrl(server.url("/"))
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(ResultCallAdapterFactory())
        .client(RetrofitFactory.createOkHttpClient(false, 2).build())
        .build().create(Api::class.java)

    @Test
    fun bodyAndHttpErrorBecomeResults() = runBlocking {
        MockWebServer().use { server ->
            server.enqueue(MockResponse().setBody("""{"code":0,"success":true,"obj":"abc"}"""))
            // Answers are served in order: the first call gets the JSON body, the second a bare
            // 401.
            server.enqueue(MockResponse().setResponseCode(401))
            val api = api(server)

            val ok = api.token()
            assertTrue(ok.success)
            assertEquals("abc", ok.obj)

            val denied = api.token()
            // The 401 keeps its HTTP code, with success false and no obj.
            assertEquals(401, denied.code)
            assertFalse(denied.success)
            assertNull(denied.obj)
        }
    }

    @Test
    fun networkFailureBecomesUnsuccessfulResult() = runBlocking {
        val server = MockWebServer()
        server.start()
        val api = api(server)
        // Shutting the server down after building the API leaves a URL that nothing answers, so
        // the call fails on the network and comes back with code -1.
        server.shutdown()

        val failed = api.token()
        assertEquals(-1, failed.code)
        assertFalse(failed.success)
    }
}
