package stubcheck;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import static org.junit.Assert.*;
@RunWith(RobolectricTestRunner.class)
public class PingTest {
  @Test public void ping() throws Exception {
    stubserver.StubServer.start();
    stubserver.StubServer.route("*", "/ping", ex -> stubserver.StubServer.json(ex, "{\"ok\":1}"));
    okhttp3.OkHttpClient c = new okhttp3.OkHttpClient();
    okhttp3.Response r = c.newCall(new okhttp3.Request.Builder().url("https://map-api.travelmap.example/ping").build()).execute();
    assertEquals("{\"ok\":1}", r.body().string());
    assertNotNull(org.robolectric.RuntimeEnvironment.getApplication());
  }
}
