package valdaza.efountain.com.offerwall;

import com.sun.net.httpserver.HttpServer;

import offerserver.OfferServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start: plays the game's part against the stand-in offer server and prints the wall's rows. */
@RunWith(RobolectricTestRunner.class)
public class OfferWallExample {
    @Test
    public void openOfferWall() throws Exception {
        // The server must be listening before the wall sends its request.
        HttpServer server = OfferServer.start();
        try {
            // An installed offered app is recorded by the install receiver, and left off the wall.
            OfferWallTest.install("com.example.icerace");
            for (String row : OfferWallTest.rows(OfferWallTest.openWall())) {
                System.out.println("Offer wall row: " + row);
            }
        } finally {
            // stop(0) frees the port at once, even after a failure, so the next start can bind it.
            server.stop(0);
        }
    }
}
