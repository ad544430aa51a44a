/*
 * Checks a round trip of a cloud id through a QR code. ActivityViewQRCloudID renders the id passed
 * in its intent as a bitmap, and its close button finishes with result code 201 and hands the id
 * back. ScannerActivity is then fed that bitmap as a camera preview frame through the Camera field
 * it exposes, so the test controls every frame the scanner sees. A frame without a code must be
 * ignored, a frame with one must return the same id, and pausing must give the camera back.
 */
package net.pelvoza.enterprisedevicekiosklockdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.widget.ImageView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The cloud id shown as a QR code is read back by the scanner through the camera stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CloudIdQrTest {

    @Test
    public void qrCodeShownForCloudIdIsScannedBackAsTheSameId() {
        Intent show = new Intent(RuntimeEnvironment.getApplication(), ActivityViewQRCloudID.class)
                .putExtra("cloud_id", "CID-4711").putExtra("is_from_cid_qr", true);
        ActivityViewQRCloudID viewer = Robolectric.buildActivity(ActivityViewQRCloudID.class, show).setup().get();
        // The QR image is taken straight off the ImageView's BitmapDrawable, so the viewer must
        // have set a bitmap by the time setup() returns.
        Bitmap qr = ((BitmapDrawable) ((ImageView) viewer.findViewById(R.id.imgQrCode)).getDrawable()).getBitmap();
        viewer.findViewById(R.id.btnCloseQr).performClick();
        assertTrue(viewer.isFinishing());
        assertEquals(201, shadowOf(viewer).getResultCode());
        assertEquals("CID-4711", shadowOf(viewer).getResultIntent().getStringExtra("cloud_id"));

        ActivityController<ScannerActivity> controller = Robolectric.buildActivity(ScannerActivity.class).setup();
        ScannerActivity scanner = controller.get();
        Camera camera = scanner.camera;
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The camera frame: the QR bitmap drawn on a white NV21 preview frame.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // Filling every byte with 0xFF makes both the luma plane (the first width*height bytes)
        // and the chroma half that NV21 appends white.
        Arrays.fill(frame, (byte) 0xFF);
        // The code is drawn as a square in the top-left corner, no larger than the preview's
        // shorter side. For example, a 640x480 preview and a 300-pixel QR give side 300, while a
        // preview 200 pixels high would shrink it to 200.
        int side = Math.min(Math.min(size.width, size.height), qr.getWidth());
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                // Nearest-neighbour sampling maps each frame pixel back into the QR bitmap, so the
                // code is scaled down whenever side is smaller than the bitmap.
                int c = qr.getPixel(x * qr.getWidth() / side, y * qr.getHeight() / side);
                // Only the luma byte at y*width+x is written, thresholded on the red channel:
                // values below 128 become black (0) and all others white.
                frame[y * size.width + x] = (byte) (Color.red(c) < 128 ? 0 : 0xFF);
            }
        }
        // An all-zero frame is uniformly black and holds no code, so the scanner must keep running
        // after it.
        shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
        assertTrue("a frame without a code is skipped", !scanner.isFinishing());
        shadowOf(camera).invokePreviewCallback(frame);
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        assertEquals("CID-4711", shadowOf(scanner).getResultIntent().getStringExtra("cloud_id"));
        // Pausing the activity is the step that must release the camera, as the final check shows.
        controller.pause();
        assertTrue("the camera is given back", shadowOf(camera).isReleased());
    }
}
