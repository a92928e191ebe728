// Stands in for the phone's launcher: starts the stub service, registers the host stand-ins,
// starts PristineApp and MainActivity under Robolectric (native graphics) and saves a picture of
// the first screen to target/screens/start.png. No journey, no assertions. Run it with
//   mvn -B test -Dtest=PristineLauncher -Dsurefire.failIfNoSpecifiedTests=false
package stubs

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import com.lorratix.streaming.MainActivity
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class PristineLauncher {
    @Test
    fun start() {
        PristineStubService.start()
        PristineHost.register()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Frames and the app's background work (its first calls to the stub) settle.
        repeat(20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(100)
        }
        val decor = activity.window.decorView
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        val file = File("target/screens/start.png")
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
